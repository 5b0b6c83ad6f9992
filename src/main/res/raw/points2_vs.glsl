attribute vec4 aPosition;
void main() {
    gl_Position = vec4(aPosition.xy * 2.0 - 1.0, 0.0, 1.0);
    gl_PointSize = aPosition.z * 1.0;
}
