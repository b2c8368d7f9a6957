// The air shell around the earth, drawn from its far side (front faces culled) before the earth, so
// only the ring beyond the earth's rim shows: bright where the view ray grazes the ground and
// fading to the shell's edge, dim on the night side.
attribute vec3 a_position;

uniform vec3 LightPosition;      // direction to the sun, in model space
uniform float CameraHeight;      // camera distance from the centre
uniform mat4 Projection;
uniform mat4 Modelview;          // camera: pulled back and scaled by the zoom
uniform mat4 RotationMatrix;     // model: the globe's turn

varying float v_depth;
varying float v_light;

const float innerRadius = 0.804; // the earth
const float outerRadius = 0.9;   // this shell

void main() {
    vec4 worldPosition = RotationMatrix * vec4(a_position, 1.0);
    vec3 camera = vec3(0.0, 0.0, CameraHeight);
    vec3 ray = normalize(worldPosition.xyz - camera);
    // Squared distance of the view ray from the centre, and its length inside the shell relative to
    // a ray that just grazes the ground.
    float along = dot(-camera, ray);
    float closest2 = max(dot(camera, camera) - along * along, 0.0);
    float chord = sqrt(max(outerRadius * outerRadius - closest2, 0.0));
    float grazing = sqrt(outerRadius * outerRadius - innerRadius * innerRadius);
    v_depth = clamp(chord / grazing, 0.0, 1.0);
    v_light = dot(normalize(a_position), normalize(LightPosition));
    gl_Position = Projection * Modelview * worldPosition;
}
