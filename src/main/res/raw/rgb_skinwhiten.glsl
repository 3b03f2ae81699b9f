// RGB_FRAGMENT_SHADER rgb_skinwhiten: applies the whitening curve map (texture 1)
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D texture_filter1;

// Each channel looks itself up in the middle row of a curve map.
vec3 curve(sampler2D map, vec3 c) {
  return vec3(texture2D(map, vec2(c.r, 0.5)).r,
              texture2D(map, vec2(c.g, 0.5)).g,
              texture2D(map, vec2(c.b, 0.5)).b);
}

void main() {
  gl_FragColor = vec4(curve(texture_filter1, texture2D(rgb_tex, interp_tc).rgb), 1.0);
}
