attribute vec4 aPosition;
varying vec2 v;
void main() {
    v = aPosition.xy * 0.5 + 0.5;
    gl_Position = aPosition;
}
