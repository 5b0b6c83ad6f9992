precision mediump float;
uniform sampler2D sTexture;
uniform vec2 uShag;
varying vec2 v;
// The slope of the water as a normal in rgb, the water itself in alpha.
void main() {
    vec2 dx = vec2(uShag.x, 0.0);
    vec2 dy = vec2(0.0, uShag.y);
    float sx = texture2D(sTexture, v + dx).r - texture2D(sTexture, v - dx).r;
    float sy = texture2D(sTexture, v + dy).r - texture2D(sTexture, v - dy).r;
    vec3 n = normalize(vec3(-sx * 4.0, -sy * 4.0, 1.0));
    gl_FragColor = vec4(n * 0.5 + 0.5, smoothstep(0.05, 0.3, texture2D(sTexture, v).r));
}
