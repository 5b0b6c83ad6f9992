precision mediump float;
// A rain drop, thinner at its edge.
void main() {
    float d = length(gl_PointCoord - 0.5) * 2.0;
    if (d > 1.0) discard;
    gl_FragColor = vec4(vec3(1.0 - 0.4 * d), 1.0);
}
