// RGB_FRAGMENT_SHADER rgb_blurmipmap: blurs by averaging three coarser mipmap levels
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc, 1.0).rgb + texture2D(rgb_tex, interp_tc, 2.0).rgb + texture2D(rgb_tex, interp_tc, 3.0).rgb;
  gl_FragColor = vec4(c / 3.0, 1.0);
}
