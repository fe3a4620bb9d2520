#version 150

struct LightInfo {
	vec3 position;
	vec3 color;
	vec3 intensity;
};

struct MaterialInfo {
	vec3 rateAmbient;
	vec3 rateDiffuse;
	vec3 rateSpecular;
	float Shininess;
};

uniform sampler2D texSampler;
// the side of one atlas cell, 1/8 of the texture
uniform float texSize;
uniform LightInfo Light;
uniform MaterialInfo Mtl;
uniform vec3 CameraPos;

in vec3 fragPosition;
in vec3 fragNormal;
in vec2 fragCell;
in vec2 fragRepeat;

out vec4 fragColor;

void main() {
	// fragCell is the face's cell in the atlas and fragRepeat the place inside it: a block face
	// repeats the cell once per unit, a character takes a fraction of a cell.
	vec4 texColor = texture(texSampler, (fragCell + fract(fragRepeat)) * texSize);

	// DrawData takes the outward face normal in this space and then stores its Z negated.
	vec3 n = normalize(vec3(fragNormal.xy, -fragNormal.z));
	vec3 toLight = normalize(Light.position - fragPosition);
	vec3 toCamera = normalize(CameraPos - fragPosition);
	vec3 light = Light.color * Light.intensity;

	vec3 ambient = Mtl.rateAmbient * light;
	vec3 diffuse = Mtl.rateDiffuse * light * max(dot(n, toLight), 0.0);
	vec3 specular = Mtl.rateSpecular * light * pow(max(dot(reflect(-toLight, n), toCamera), 0.0), Mtl.Shininess);

	fragColor = vec4(texColor.rgb * (ambient + diffuse) + specular, texColor.a);
}
