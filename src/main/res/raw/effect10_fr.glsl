precision mediump float;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;
uniform sampler2D sTexture2;
uniform vec2 uShag;
varying vec2 vTex;
varying vec2 vFon;
// sTexture: the water's normal map, sTexture1: the background, sTexture2: the highlight.
void main() {
    vec4 n = texture2D(sTexture, vTex);
    vec2 d = (n.xy * 2.0 - 1.0) * uShag * 60.0;
    vec3 c = texture2D(sTexture1, vFon - d).rgb;
    float b = texture2D(sTexture2, n.xy).r;
    gl_FragColor = vec4(1.0 - c + b * 0.3, n.a);
}
