// RGB_FRAGMENT_SHADER rgb_face_letterbox: shows the face box and paints the rest black
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform float left;
uniform float right;
uniform float top;
uniform float bottom;

// 1.0 inside the face box (left, right, top, bottom in texture coordinates), else 0.0.
float inFace(vec2 tc) {
  return step(left, tc.x) * step(tc.x, right) * step(top, tc.y) * step(tc.y, bottom);
}

void main() {
  gl_FragColor = vec4(texture2D(rgb_tex, interp_tc).rgb * inFace(interp_tc), 1.0);
}
