// RGB_FRAGMENT_SHADER rgb_beautify: softens and slightly brightens the image
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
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

void main() {
  vec3 c = smoothed(interp_tc);
  gl_FragColor = vec4(c + (1.0 - c) * 0.08, 1.0);
}
