precision mediump float;

varying float v_depth;
varying float v_light;

void main() {
    float sunlit = smoothstep(-0.35, 0.25, v_light);
    float alpha = v_depth * v_depth * (0.25 + 0.75 * sunlit) * 0.8;
    // Premultiplied: drawn with blend ONE, ONE_MINUS_SRC_ALPHA.
    gl_FragColor = vec4(vec3(0.35, 0.6, 1.0) * alpha, alpha);
}
