// RGB_FRAGMENT_SHADER rgb_snow_toycamera: applies the curve map (texture 1), darkens the corners and adds the grain (texture 2)
precision mediump float;
varying vec2 interp_tc;
uniform sampler2D rgb_tex;
uniform sampler2D texture_filter1;
uniform sampler2D texture_filter2;

// Each channel looks itself up in the middle row of a curve map.
vec3 curve(sampler2D map, vec3 c) {
  return vec3(texture2D(map, vec2(c.r, 0.5)).r,
              texture2D(map, vec2(c.g, 0.5)).g,
              texture2D(map, vec2(c.b, 0.5)).b);
}

// Adds the grain map around mid grey.
vec3 grain(vec3 c, vec2 tc) {
  return clamp(c + (texture2D(texture_filter2, tc).rgb - 0.5) * 0.2, 0.0, 1.0);
}

void main() {
  vec3 c = curve(texture_filter1, texture2D(rgb_tex, interp_tc).rgb);
  float corner = length(interp_tc - vec2(0.5)) / 0.7071;
  c *= 1.0 - 0.5 * corner * corner;
  gl_FragColor = vec4(grain(c, interp_tc), 1.0);
}
