precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 v;
// The water runs down a little and dries a little each frame.
void main() {
    float c = texture2D(sTexture, v).r;
    float up = texture2D(sTexture, v + vec2(0.0, uShag.y)).r;
    gl_FragColor = vec4(vec3(max(c * 0.6 + up * 0.4 - 0.004, 0.0)), 1.0);
}
