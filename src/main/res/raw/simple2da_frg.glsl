precision mediump float;

uniform sampler2D Tex;
// Fade factor; the texture is premultiplied, so every channel is scaled.
uniform float Alpha;

varying vec2 v_texCoord;

void main() {
    gl_FragColor = texture2D(Tex, v_texCoord) * Alpha;
}
