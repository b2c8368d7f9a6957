// Star box around the camera: a unit cube turned with the globe; its corner directions pick the
// cube map texels.
attribute vec3 a_position;

uniform mat4 mvpMatrix;

varying vec3 v_direction;

void main() {
    v_direction = a_position;
    gl_Position = mvpMatrix * vec4(a_position, 1.0);
}
