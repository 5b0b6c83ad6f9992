precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 vFon;
void main() {
    vec3 c = texture2D(sTexture, vFon).rgb;
    gl_FragColor = vec4(vec3(dot(c, vec3(0.299, 0.587, 0.114))), 1.0);
}
