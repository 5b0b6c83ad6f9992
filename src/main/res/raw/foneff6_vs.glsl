attribute vec4 aPosition;
attribute vec2 aTextureCoord;
uniform float scale;
uniform float translate;
varying vec2 vTex;
varying vec2 vFon;
// The picture is scale screens wide and translate pans it; SZImage turned it by 180 degrees.
void main() {
    float x = translate * (1.0 - 1.0 / scale) + aTextureCoord.x / scale;
    vTex = aTextureCoord;
    vFon = vec2(1.0 - x, aTextureCoord.y);
    gl_Position = aPosition;
}
