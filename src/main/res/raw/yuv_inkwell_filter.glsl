// YUV_FRAGMENT_SHADER yuv_inkwell_filter: black and white through the Inkwell map (texture 1)
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D y_tex;
uniform sampler2D u_tex;
uniform sampler2D v_tex;
uniform sampler2D texture_filter1;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

vec3 rgbAt(vec2 tc) {
  float y = texture2D(y_tex, tc).r;
  float u = texture2D(u_tex, tc).r - 0.5;
  float v = texture2D(v_tex, tc).r - 0.5;
  return vec3(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u);
}

void main() {
  float l = clamp(dot(rgbAt(interp_tc), LUMA), 0.0, 1.0);
  gl_FragColor = vec4(texture2D(texture_filter1, vec2(l, 0.5)).rgb, 1.0);
}
