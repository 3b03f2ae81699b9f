// YUV_FRAGMENT_SHADER yuv_pixelate_filter: pixelates into 16-pixel blocks
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D y_tex;
uniform sampler2D u_tex;
uniform sampler2D v_tex;

vec3 rgbAt(vec2 tc) {
  float y = texture2D(y_tex, tc).r;
  float u = texture2D(u_tex, tc).r - 0.5;
  float v = texture2D(v_tex, tc).r - 0.5;
  return vec3(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u);
}

void main() {
  vec2 block = vec2(16.0 / 360.0000, 16.0 / 640.0000);
  vec2 tc = (floor(interp_tc / block) + 0.5) * block;
  gl_FragColor = vec4(rgbAt(tc), 1.0);
}
