// The earth seen from space: day map, sun-lit side with a soft terminator, haze towards the rim and
// a faint sun glint.
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord;

uniform mat4 u_mvpMatrix;            // projection * view * model
uniform mat4 RotationMatrix;         // model: the globe's turn
uniform vec3 LightPosition;          // direction to the sun, in model space
uniform vec3 RotatedLightPosition;   // the same direction turned with the globe
uniform float CameraHeight;          // camera distance from the centre

varying vec2 v_texCoord;
varying float v_daylight;
varying float v_haze;
varying float v_glint;

void main() {
    vec3 normal = normalize(a_normal);
    v_daylight = dot(normal, normalize(LightPosition));

    vec3 worldNormal = normalize((RotationMatrix * vec4(normal, 0.0)).xyz);
    vec3 worldPosition = (RotationMatrix * vec4(a_position, 1.0)).xyz;
    vec3 toCamera = normalize(vec3(0.0, 0.0, CameraHeight) - worldPosition);
    float facing = max(dot(worldNormal, toCamera), 0.0);
    v_haze = pow(1.0 - facing, 3.0);
    vec3 halfway = normalize(normalize(RotatedLightPosition) + toCamera);
    v_glint = pow(max(dot(worldNormal, halfway), 0.0), 24.0);

    v_texCoord = a_texCoord;
    gl_Position = u_mvpMatrix * vec4(a_position, 1.0);
}
