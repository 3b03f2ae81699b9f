// RGB_FRAGMENT_SHADER rgb_kuwahara: Kuwahara smoothing: mean of the 3x3 quadrant with the least variance
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
const vec2 texel = vec2(1.0 / 360.0000, 1.0 / 640.0000);

void main() {
  vec3 best = vec3(0.0);
  float bestVar = 1e6;
  for (int q = 0; q < 4; q++) {
    vec2 dir = vec2(q == 0 || q == 2 ? -1.0 : 1.0, q < 2 ? -1.0 : 1.0);
    vec3 sum = vec3(0.0);
    vec3 sq = vec3(0.0);
    for (int i = 0; i <= 2; i++) {
      for (int j = 0; j <= 2; j++) {
        vec3 c = texture2D(rgb_tex, interp_tc + dir * vec2(float(i), float(j)) * texel).rgb;
        sum += c;
        sq += c * c;
      }
    }
    vec3 mean = sum / 9.0;
    vec3 var = sq / 9.0 - mean * mean;
    float v = var.r + var.g + var.b;
    if (v < bestVar) {
      bestVar = v;
      best = mean;
    }
  }
  gl_FragColor = vec4(best, 1.0);
}
