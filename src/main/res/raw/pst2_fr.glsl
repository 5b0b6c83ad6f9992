precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 v;
// A shake wipes most of the water off.
void main() {
    gl_FragColor = vec4(texture2D(sTexture, v).rgb * 0.1, 1.0);
}
