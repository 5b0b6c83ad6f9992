precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 vFon;
void main() {
    vec3 c = texture2D(sTexture, vFon).rgb;
    gl_FragColor = vec4(c * vec3(1.15, 0.95, 0.75), 1.0);
}
