// RGB_FRAGMENT_SHADER rgb_blurbox: 3x3 box blur
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
const vec2 texel = vec2(1.0 / 360.0000, 1.0 / 640.0000);

void main() {
  vec3 sum = vec3(0.0);
  for (int i = -1; i <= 1; i++) {
    for (int j = -1; j <= 1; j++) {
      sum += texture2D(rgb_tex, interp_tc + vec2(float(i), float(j)) * texel * 2.0).rgb;
    }
  }
  gl_FragColor = vec4(sum / 9.0, 1.0);
}
