// RGB_FRAGMENT_SHADER rgb_scanline_filter: darkens every other pixel row
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  float odd = mod(floor(interp_tc.y * 640.0000), 2.0);
  gl_FragColor = vec4(c * (1.0 - 0.3 * odd), 1.0);
}
