// YUV_FRAGMENT_SHADER yuv_xhatch_filter: cross-hatching: more hatch lines in darker areas
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D y_tex;
uniform sampler2D u_tex;
uniform sampler2D v_tex;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

vec3 rgbAt(vec2 tc) {
  float y = texture2D(y_tex, tc).r;
  float u = texture2D(u_tex, tc).r - 0.5;
  float v = texture2D(v_tex, tc).r - 0.5;
  return vec3(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u);
}

void main() {
  vec3 c = clamp(rgbAt(interp_tc), 0.0, 1.0);
  float l = dot(c, LUMA);
  vec2 px = interp_tc * vec2(360.0000, 640.0000);
  float ink = 0.0;
  if (l < 0.8 && mod(px.x + px.y, 10.0) < 1.0) ink = 1.0;
  if (l < 0.6 && mod(px.x - px.y, 10.0) < 1.0) ink = 1.0;
  if (l < 0.4 && mod(px.x + px.y - 5.0, 10.0) < 1.0) ink = 1.0;
  if (l < 0.2 && mod(px.x - px.y - 5.0, 10.0) < 1.0) ink = 1.0;
  gl_FragColor = vec4(vec3(1.0 - ink), 1.0);
}
