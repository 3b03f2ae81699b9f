// RGB_FRAGMENT_SHADER rgb_sketch_filter: pencil sketch: dark lines where brightness changes, on white
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
const vec2 texel = vec2(1.0 / 360.0000, 1.0 / 640.0000);
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

void main() {
  float l = dot(texture2D(rgb_tex, interp_tc - texel).rgb, LUMA);
  float r = dot(texture2D(rgb_tex, interp_tc + texel).rgb, LUMA);
  float u = dot(texture2D(rgb_tex, interp_tc + vec2(-texel.x, texel.y)).rgb, LUMA);
  float d = dot(texture2D(rgb_tex, interp_tc + vec2(texel.x, -texel.y)).rgb, LUMA);
  float edge = clamp(length(vec2(r - l, u - d)) * 4.0, 0.0, 1.0);
  gl_FragColor = vec4(vec3(1.0 - edge), 1.0);
}
