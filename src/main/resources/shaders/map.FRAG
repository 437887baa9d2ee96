#ifdef GL_ES
precision mediump float;
#endif
// Team palette swap of ZetRenderer.beginMapShader. The palette texture (unit 1) holds one row per
// team and one column per entry of shaders/palette.json. Art is drawn in row 0 (team 0); a texel
// equal to a row-0 entry takes the same entry of row t_index (v at the centre of the team's row).
// complete = 1 swaps every column (units); 0 swaps only the team colour, column 1 (tiles, tombs).
// brightness is added to the colour, grayscale mixes it toward its grey value (standby, neutral).
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D palette;
uniform float t_index;
uniform float brightness;
uniform float grayscale;
uniform float complete;

const float COLUMNS = 3.0;
const float ROW0 = 0.5 / 6.0;

void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    for (float i = 0.0; i < COLUMNS; i += 1.0) {
        float u = (i + 0.5) / COLUMNS;
        vec3 from = texture2D(palette, vec2(u, ROW0)).rgb;
        if ((complete > 0.5 || i == 1.0) && distance(color.rgb, from) < 0.02) {
            color.rgb = texture2D(palette, vec2(u, t_index)).rgb;
        }
    }
    color.rgb = color.rgb + brightness;
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    color.rgb = mix(color.rgb, vec3(grey), grayscale);
    gl_FragColor = v_color * color;
}
