#version 150

// Positions, normals, the light and the camera all come in world space with Z negated (DrawData,
// GLMain), so the lighting is worked out in that space.
in vec3 vertex;
in vec3 normal;
in vec2 texcoord;
in vec2 texcoordRepeat;

uniform mat4 mat_modelview;
uniform mat4 mat_projection;

out vec3 fragPosition;
out vec3 fragNormal;
out vec2 fragCell;
out vec2 fragRepeat;

void main() {
	fragPosition = vertex;
	fragNormal = normal;
	fragCell = texcoord;
	fragRepeat = texcoordRepeat;
	gl_Position = mat_projection * mat_modelview * vec4(vertex, 1.0);
}
