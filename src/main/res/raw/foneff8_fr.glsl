precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 vFon;
void main() {
    vec3 c = texture2D(sTexture, vFon).rgb;
    gl_FragColor = vec4((c + texture2D(sTexture, vFon + uShag * 3.0).rgb + texture2D(sTexture, vFon - uShag * 3.0).rgb) / 3.0, 1.0);
}
