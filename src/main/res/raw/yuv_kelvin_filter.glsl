// YUV_FRAGMENT_SHADER yuv_kelvin_filter: applies the Kelvin curve map (texture 1)
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D y_tex;
uniform sampler2D u_tex;
uniform sampler2D v_tex;
uniform sampler2D texture_filter1;

// Each channel looks itself up in the middle row of a curve map.
vec3 curve(sampler2D map, vec3 c) {
  return vec3(texture2D(map, vec2(c.r, 0.5)).r,
              texture2D(map, vec2(c.g, 0.5)).g,
              texture2D(map, vec2(c.b, 0.5)).b);
}

vec3 rgbAt(vec2 tc) {
  float y = texture2D(y_tex, tc).r;
  float u = texture2D(u_tex, tc).r - 0.5;
  float v = texture2D(v_tex, tc).r - 0.5;
  return vec3(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u);
}

void main() {
  gl_FragColor = vec4(curve(texture_filter1, rgbAt(interp_tc)), 1.0);
}
