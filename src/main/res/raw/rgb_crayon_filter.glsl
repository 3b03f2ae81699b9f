// RGB_FRAGMENT_SHADER rgb_crayon_filter: flat colour bands with dark outlines
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
const vec2 texel = vec2(1.0 / 360.0000, 1.0 / 640.0000);
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

void main() {
  vec3 c = texture2D(rgb_tex, interp_tc).rgb;
  vec3 bands = floor(c * 5.0 + 0.5) / 5.0;
  float dx = dot(texture2D(rgb_tex, interp_tc + vec2(texel.x, 0.0)).rgb - texture2D(rgb_tex, interp_tc - vec2(texel.x, 0.0)).rgb, LUMA);
  float dy = dot(texture2D(rgb_tex, interp_tc + vec2(0.0, texel.y)).rgb - texture2D(rgb_tex, interp_tc - vec2(0.0, texel.y)).rgb, LUMA);
  float edge = smoothstep(0.1, 0.3, length(vec2(dx, dy)));
  gl_FragColor = vec4(bands * (1.0 - edge), 1.0);
}
