// RGB_FRAGMENT_SHADER rgb_fisheyeanti: inverse fisheye: shrinks the middle
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec2 d = interp_tc - vec2(0.5);
  float r = length(d) / 0.7071;
  gl_FragColor = vec4(texture2D(rgb_tex, vec2(0.5) + d * (1.4 - 0.4 * r)).rgb, 1.0);
}
