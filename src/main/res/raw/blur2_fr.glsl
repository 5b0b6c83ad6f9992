precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 v;
void main() {
    vec2 d = vec2(0.0, uShag.y);
    gl_FragColor = 0.4 * texture2D(sTexture, v)
        + 0.2 * (texture2D(sTexture, v + d) + texture2D(sTexture, v - d))
        + 0.1 * (texture2D(sTexture, v + 2.0 * d) + texture2D(sTexture, v - 2.0 * d));
}
