// RGB_FRAGMENT_SHADER rgb_blurbias: blurs by sampling with a level-of-detail bias
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  gl_FragColor = vec4(texture2D(rgb_tex, interp_tc, 2.0).rgb, 1.0);
}
