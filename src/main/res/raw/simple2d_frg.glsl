precision mediump float;

uniform sampler2D Tex;

varying vec2 v_texCoord;

void main() {
    gl_FragColor = texture2D(Tex, v_texCoord);
}
