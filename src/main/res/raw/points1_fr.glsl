precision mediump float;
// A touch leaves a full round drop.
void main() {
    if (length(gl_PointCoord - 0.5) > 0.5) discard;
    gl_FragColor = vec4(1.0);
}
