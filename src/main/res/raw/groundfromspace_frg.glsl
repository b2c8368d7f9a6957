precision mediump float;

uniform sampler2D EarthDay;

varying vec2 v_texCoord;
varying float v_daylight;
varying float v_haze;
varying float v_glint;

void main() {
    vec3 surface = texture2D(EarthDay, v_texCoord).rgb;
    float light = smoothstep(-0.08, 0.2, v_daylight);
    vec3 colour = surface * (0.08 + 0.92 * light);
    colour += vec3(0.3, 0.5, 0.9) * v_haze * light;
    colour += vec3(0.25) * v_glint * light;
    gl_FragColor = vec4(colour, 1.0);
}
