// RGB_FRAGMENT_SHADER rgb_snow_analogframe: lays the frame picture (texture 1) over the image by its alpha
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D texture_filter1;

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  vec4 frame = texture2D(texture_filter1, interp_tc);
  gl_FragColor = vec4(mix(c, frame.rgb, frame.a), 1.0);
}
