precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 vFon;
void main() {
    vec3 c = texture2D(sTexture, vFon).rgb;
    gl_FragColor = vec4(c * vec3(0.3, 0.35, 0.6), 1.0);
}
