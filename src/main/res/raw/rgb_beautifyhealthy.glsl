// RGB_FRAGMENT_SHADER rgb_beautifyhealthy: softens, then applies the curve map (texture 1) where the mask (texture 2) is bright
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D texture_filter1;
uniform sampler2D texture_filter2;
const vec2 texel = vec2(1.0 / 360.0000, 1.0 / 640.0000);

// Soft skin: half the colour comes from the average of four neighbours.
vec3 smoothed(vec2 tc) {
  vec3 c = texture2D(rgb_tex, tc).rgb;
  vec3 n = texture2D(rgb_tex, tc + vec2(texel.x, 0.0) * 2.0).rgb
         + texture2D(rgb_tex, tc - vec2(texel.x, 0.0) * 2.0).rgb
         + texture2D(rgb_tex, tc + vec2(0.0, texel.y) * 2.0).rgb
         + texture2D(rgb_tex, tc - vec2(0.0, texel.y) * 2.0).rgb;
  return mix(c, n * 0.25, 0.5);
}

// Each channel looks itself up in the middle row of a curve map.
vec3 curve(sampler2D map, vec3 c) {
  return vec3(texture2D(map, vec2(c.r, 0.5)).r,
              texture2D(map, vec2(c.g, 0.5)).g,
              texture2D(map, vec2(c.b, 0.5)).b);
}

void main() {
  vec3 c = smoothed(interp_tc);
  float mask = texture2D(texture_filter2, interp_tc).r;
  gl_FragColor = vec4(mix(c, curve(texture_filter1, c), mask), 1.0);
}
