/*
 * Draws the game's map tiles, units, tombs, cursors, digit glyphs, font text, borders and solid
 * rectangles through one shared SpriteBatch, and can route a scene into an offscreen frame buffer
 * that drawFrameBuffer later stretches over the window with its own shader batch. Team recoloring
 * relies on a palette texture built from shaders/palette.json at construction and bound to texture
 * unit 1; each recolored draw switches the batch to the map shader and then restores the default.
 * Numbers are drawn digit by digit from glyph atlases using the SIZE_TABLE-based digit helpers.
 * The constructor does not read context.assets, but initialize does, so it must run before any
 * border drawing. dispose releases the GPU objects, including every cached single-color texture.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.gui.util.GuiUtility;

public class ZetRenderer {

    private final ZetApplication context;

    public SpriteBatch batch;
    private FrameBuffer frame_buffer;
    private ShaderProgram frame_shader;
    private SpriteBatch frame_batch;

    private Texture texturePalette;
    /**
     * Vertical texture coordinate of the centre of each palette row, sent to the map shader as
     * t_index; team 2 with six rows gives (2 + 0.5) / 6 ≈ 0.4167.
     */
    private final float[] PALETTE_INDICES = new float[6];
    /**
     * One display color per team, taken from column 1 of that team's palette row.
     */
    private final Color[] TEAM_COLORS = new Color[6];
    /**
     * Largest value that still fits in 1, 2, … digits; the final Integer.MAX_VALUE entry stops the
     * scan for ten-digit ints, so the index never passes 9.
     */
    private final int[] SIZE_TABLE = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};
    /**
     * Shared by drawTextCenter and getTextLayout, so a layout returned by getTextLayout is
     * overwritten by the next text measurement.
     */
    private final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Lazily filled cache of 1x1 textures, one per distinct Color key, released in dispose.
     */
    private final ObjectMap<Color, Texture> texturesColor;

    /**
     * Border tile edge in world units, set in initialize; it stays 0 until then.
     */
    private float borderSize;

    ZetRenderer(ZetApplication context) {
        this.context = context;
        this.texturesColor = new ObjectMap<>();
        int window_width = Gdx.graphics.getWidth();
        int window_height = Gdx.graphics.getHeight();
        // The buffer resolution is fixed in tiles rather than pixels: portrait is 10 tiles wide
        // and landscape 12 tiles tall, with the other side following the window aspect. With ts =
        // 48 on a 1920x1080 window, landscape gives 576 * 1920 / 1080 = 1024 by 576, and a
        // 1080x1920 portrait window gives 480 by (int) 853.3 = 853.
        if (context.portrait) {
            frame_buffer = new FrameBuffer(Pixmap.Format.RGB888,
                    (int) (ZetApplication.ts * 10.0f),
                    (int) (ZetApplication.ts * 10.0f * window_height / window_width), false);
        } else {
            frame_buffer = new FrameBuffer(Pixmap.Format.RGB888,
                    (int) (ZetApplication.ts * 12.0f * window_width / window_height),
                    (int) (ZetApplication.ts * 12.0f), false);
        }
        frame_shader = new ShaderProgram(Gdx.files.internal("shaders/frame.VERT"), Gdx.files.internal("shaders/frame.FRAG"));
        frame_batch = new SpriteBatch();
        // frame_batch only ever presents the frame buffer, so the frame shader stays attached for
        // its whole life.
        frame_batch.setShader(frame_shader);
        batch = new SpriteBatch();
        // Builds the palette texture and binds it to unit 1 before any map shader draw samples it.
        initPalette();
    }

    void initialize() {
        // Scales the border atlas height relative to a 48-pixel reference, so a 12-pixel-high
        // region with ts = 48 gives a border 12 units thick.
        this.borderSize = ZetApplication.ts * context.assets.borders[0].getRegionHeight() / 48.0f;
    }

    void dispose() {
        frame_shader.dispose();
        texturePalette.dispose();
        frame_buffer.dispose();
        frame_batch.dispose();
        batch.dispose();
        // Cached color textures are created lazily by getColoredTexture and are only freed here.
        for (Texture texture : texturesColor.values()) {
            texture.dispose();
        }
    }

    public void beginFrameBuffer() {
        // Sizing the viewport to the buffer pixels (and recentring the camera) makes world
        // coordinates land inside the buffer instead of the window.
        context.viewport.update(frame_buffer.getWidth(), frame_buffer.getHeight(), true);
        frame_buffer.begin();
    }

    public void endFrameBuffer() {
        frame_buffer.end();
        // Restores the viewport to the window size so later direct drawing uses window coordinates
        // again.
        context.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    void drawFrameBuffer() {
        frame_batch.begin();
        // Stretches the fixed-resolution buffer over the whole window, scaling it to any aspect.
        frame_batch.draw(frame_buffer.getColorBufferTexture(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        frame_batch.end();
    }

    private void beginMapShader(int team, float brightness, float grayscale, boolean complete) {
        ShaderProgram shader = context.assets.shaderMap;
        batch.setShader(shader);
        // Sampler unit 1 matches texturePalette.bind(1) in initPalette.
        shader.setUniformi("palette", 1);
        // team must lie in 0..5, the size of PALETTE_INDICES, or this throws
        // ArrayIndexOutOfBoundsException.
        shader.setUniformf("t_index", PALETTE_INDICES[team]);
        shader.setUniformf("brightness", brightness);
        shader.setUniformf("grayscale", grayscale);
        shader.setUniformf("complete", complete ? 1.0f : 0.0f);
    }

    private void endMapShader() {
        // A null shader returns the batch to its default SpriteBatch shader.
        batch.setShader(null);
    }

    private void drawHead(int head_index, float x, float y, int frame, float gs_tile_size) {
        TextureRegion head;
        // An out-of-range head index falls back to heads[1] instead of failing.
        if (head_index >= 0 && head_index < context.assets.heads.length) {
            head = context.assets.heads[head_index];
        } else {
            head = context.assets.heads[1];
        }
        // The head sits 7/24 of a tile from the left and moves down by 1/24 of a tile per
        // animation frame, following the body frame passed in.
        batch.draw(head, x + gs_tile_size * 7 / 24.0f, y + gs_tile_size / 2 - gs_tile_size * frame / 24.0f,
                gs_tile_size * 13 / 24.0f, gs_tile_size * 12 / 24.0f);
    }

    public void drawUnit(int index, int team, int head, boolean standby, float brightness, float x, float y, float gs_tile_size, int frame) {
        // The shader is only needed to recolor, brighten or gray out; a team 0 unit at brightness
        // 0 and not on standby is drawn plain.
        boolean shader_on = team > 0 || brightness > 0 || standby;
        if (shader_on) {
            beginMapShader(team, brightness, standby ? 1 : 0, true);
        }
        // draw the zet unit
        int unit_frame = standby ? 0 : frame;
        batch.draw(context.assets.units[index][unit_frame], x, y,
                gs_tile_size, gs_tile_size);
        if (head >= 0) {
            // draw the head of the unit
            drawHead(head, x, y, unit_frame, gs_tile_size);
        }
        if (shader_on) {
            endMapShader();
        }
    }

    public void drawUnitWithInformation(ZetUnit unit, float x, float y, int frame, float gs_tile_size, float brightness) {
        drawUnit(unit.index, unit.team, unit.head, unit.standby, brightness, x, y, gs_tile_size, frame);
        // Hit points appear only when they differ from the unit's total, so units at full health
        // show no number.
        if (unit.hitPoint != context.zet.system.getUnitTotalHitPoint(unit)) {
            drawSmallNumber(unit.hitPoint, x, y, gs_tile_size);
        }

        float status_width = gs_tile_size * 7 / 24.0f;
        float status_height = gs_tile_size * 9 / 24.0f;
        float lv_height = gs_tile_size * 11 / 24.0f;
        ZetUnitStatus status = context.zet.system.getUnitStatus(unit);
        // Statuses other than the four listed draw no icon.
        switch (status) {
            case POISONED:
                batch.draw(context.assets.status[0], x, y + gs_tile_size - status_height, status_width, status_height);
                break;
            case BLINDED:
                batch.draw(context.assets.status[3], x, y + gs_tile_size - status_height, status_width, status_height);
                break;
            case INSPIRED:
                batch.draw(context.assets.status[1], x, y + gs_tile_size - status_height, status_width, status_height);
                break;
            case WEAKENED:
                batch.draw(context.assets.status[2], x, y + gs_tile_size - status_height, status_width, status_height);
                break;
        }
        // A red minus in the bottom-right corner marks units that are both on standby and
        // supported; the text color is reset to white afterwards.
        if (unit.standby && unit.supported) {
            setTextColor(Color.RED);
            drawTextCenter("-", x + gs_tile_size - status_width, y, status_width, status_height);
            setTextColor(Color.WHITE);
        }

        if (unit._level > 0) {
            // Levels 1 to 3 have their own icons, and every level above 3 shares levels[3].
            if (unit._level <= 3) {
                batch.draw(context.assets.levels[unit._level - 1], x + gs_tile_size - status_height, y + gs_tile_size - status_height, status_height, lv_height);
            } else {
                batch.draw(context.assets.levels[3], x + gs_tile_size - status_height, y + gs_tile_size - status_height, status_height, lv_height);
            }
        }
    }

    public void drawNormalCursor(float x, float y, float gs_tile_size, int frame) {
        batch.draw(context.assets.cursorNormal[frame], x, y, gs_tile_size * 26 / 24.0f, gs_tile_size * 26 / 24.0f);
    }

    public void drawAttackCursor(float x, float y, float gs_tile_size, int frame) {
        batch.draw(context.assets.cursorAttack[frame], x, y, gs_tile_size * 40 / 24.0f, gs_tile_size * 41 / 24.0f);
    }

    public void drawTile(int index, int team, boolean top, float x, float y, float gs_tile_size, int frame) {
        ZetTileDef tile = context.runtime.tiles[index];
        final TextureRegion region;
        // Any nonzero frame shows the first animation entry, so animated tiles only alternate
        // between the base region and animations[0].
        if (tile.animations != null && tile.animations.length > 0 && frame != 0) {
            region = context.assets.tiles[tile.animations[0]];
        } else {
            region = context.assets.tiles[index];
        }
        // Neutral tiles are grayed using palette row 0; TEAM_NULL and team 0 are drawn without the
        // shader, and every other team is recolored through its palette row.
        if (team != EngineGlobalConst.TEAM_NEUTRAL) {
            if (team != EngineGlobalConst.TEAM_NULL) {
                if (team == 0) {
                    batch.draw(region, x, y, gs_tile_size, gs_tile_size);
                } else {
                    beginMapShader(team, 0, 0, false);
                    batch.draw(region, x, y, gs_tile_size, gs_tile_size);
                    endMapShader();
                }
            } else {
                batch.draw(region, x, y, gs_tile_size, gs_tile_size);
            }
        } else {
            beginMapShader(0, 0, 1.0f, false);
            batch.draw(region, x, y, gs_tile_size, gs_tile_size);
            endMapShader();
        }
        // The top overlay is drawn one full tile above the tile, and only when the caller asks for
        // it.
        if (tile.top >= 0 && top) {
            batch.draw(context.assets.tileTops[tile.top], x, y + gs_tile_size, gs_tile_size, gs_tile_size);
        }
    }

    public void drawTileDefenceBonus(int defence_bonus, float x, float y) {
        // charsSmall[11] is drawn as a 6/24-tile prefix glyph, and the number starts right after
        // it at the base tile size ts.
        batch.draw(context.assets.charsSmall[11],
                x, y, ZetApplication.ts * 6 / 24.0f, ZetApplication.ts * 7 / 24.0f);
        drawSmallNumber(defence_bonus, x + ZetApplication.ts * 6 / 24.0f, y, ZetApplication.ts);
    }

    public void drawTomb(int count, int team, float x, float y, float gs_tile_size) {
        // draw tomb
        beginMapShader(team, 0, 0, false);
        batch.draw(context.assets.tombstone, x, y, gs_tile_size, gs_tile_size);
        // draw the number on the tomb
        drawSmallNumber(count, x, y, gs_tile_size);
        endMapShader();
    }

    public void drawText(String text, float x, float y) {
        context.assets.fontRegular.draw(batch, text, x, y);
    }

    public void drawTextCenter(String text, float x, float y, float width, float height) {
        glyphLayout.setText(context.assets.fontRegular, text);
        // Centres the layout box in the rectangle, then adds its height because the font draws
        // downward from y; a 40-unit-wide text in a 100-wide box starts at x + 30.
        drawText(text, x + (width - glyphLayout.width) / 2, y + (height - glyphLayout.height) / 2 + glyphLayout.height);
    }

    public void drawRect(float x, float y, float width, float height, Color color) {
        drawRect(x, y, width, height, color, 1);
    }

    public void drawRect(float x, float y, float width, float height, Color color, float alpha) {
        // The batch alpha is saved and restored so the fill's alpha does not leak into later
        // draws.
        float original_alpha = batch.getColor().a;
        GuiUtility.setBatchAlpha(batch, alpha);
        Texture texture = getColoredTexture(color);
        batch.draw(texture, x, y, width, height);
        GuiUtility.setBatchAlpha(batch, original_alpha);
    }

    public void drawBorder(float x, float y, float width, float height) {
        // Pieces 0–2 form the top row, 3–4 the sides and 5–7 the bottom row; corners stay
        // borderSize square while edges stretch to fill the remaining length.
        batch.draw(context.assets.borders[0], x, y + height - borderSize, borderSize, borderSize);
        batch.draw(context.assets.borders[1], x + borderSize, y + height - borderSize, width - borderSize * 2, borderSize);
        batch.draw(context.assets.borders[2], x + width - borderSize, y + height - borderSize, borderSize, borderSize);
        batch.draw(context.assets.borders[3], x, y + borderSize, borderSize, height - borderSize * 2);
        batch.draw(context.assets.borders[4], x + width - borderSize, y + borderSize, borderSize, height - borderSize * 2);
        batch.draw(context.assets.borders[5], x, y, borderSize, borderSize);
        batch.draw(context.assets.borders[6], x + borderSize, y, width - borderSize * 2, borderSize);
        batch.draw(context.assets.borders[7], x + width - borderSize, y, borderSize, borderSize);
    }

    public void drawTopBottomBorder(float x, float y, float width, float height) {
        batch.draw(context.assets.borders[1], x, y + height - borderSize, width, borderSize);
        batch.draw(context.assets.borders[6], x, y, width, borderSize);
    }

    public void drawLeftRightBorder(float x, float y, float width, float height) {
        batch.draw(context.assets.borders[3], x, y, borderSize, height);
        batch.draw(context.assets.borders[4], x + width - borderSize, y, borderSize, height);
    }

    public void drawSmallNumber(int number, float x, float y, float gs_tile_size) {
        // Small glyphs are 6 by 7 units per 24 units of tile, placed left to right from x.
        float char_width = 6f * gs_tile_size / 24.0f;
        float char_height = 7f * gs_tile_size / 24.0f;
        int[] digits = toIntArray(number);
        for (int d = 0; d < digits.length; d++) {
            int digit = digits[d];
            batch.draw(context.assets.charsSmall[digit], x + d * char_width, y, char_width, char_height);
        }
    }

    public void drawAlpha(int alpha, float x, float y, float gs_tile_size) {
        batch.draw(context.assets.alphas[alpha], x, y, gs_tile_size, gs_tile_size);
    }

    public void drawLargeFraction(int numerator, int denominator, float x, float y) {
        drawLargeFraction(numerator, denominator, x, y, ZetApplication.ts);
    }

    public void drawLargeFraction(int numerator, int denominator, float x, float y, float gs_tile_size) {
        float char_width = GuiGlobalConst.Sizes.lcharw(gs_tile_size);
        float char_height = GuiGlobalConst.Sizes.lcharh(gs_tile_size);
        float integer_width = getLargeNumberWidth(numerator, false, gs_tile_size);
        drawLargeNumber(numerator, false, x, y, gs_tile_size);
        // charsLarge[10] separates numerator from denominator, and the denominator starts one
        // character width after the numerator's measured width.
        batch.draw(context.assets.charsLarge[10], x + integer_width, y, char_width, char_height);
        drawLargeNumber(denominator, false, x + integer_width + char_width, y, gs_tile_size);
    }

    public void drawLargeNumber(int number, boolean force_sign, float x, float y) {
        drawLargeNumber(number, force_sign, x, y, ZetApplication.ts);
    }

    public void drawLargeNumber(int number, boolean force_sign, float x, float y, float gs_tile_size) {
        float char_width = GuiGlobalConst.Sizes.lcharw(gs_tile_size);
        float char_height = GuiGlobalConst.Sizes.lcharh(gs_tile_size);
        float x_shift = 0f;
        // A sign glyph takes one character width and shifts the digits right; index 11 is drawn
        // for negatives and 12 for forced signs on non-negatives.
        if (force_sign || number < 0) {
            x_shift = char_width;
            if (number < 0) {
                batch.draw(context.assets.charsLarge[11], x, y, char_width, char_height);
            } else {
                batch.draw(context.assets.charsLarge[12], x, y, char_width, char_height);
            }
        }
        int[] digits = toIntArray(Math.abs(number));
        for (int d = 0; d < digits.length; d++) {
            int digit = digits[d];
            batch.draw(context.assets.charsLarge[digit], x + x_shift + d * char_width, y, char_width, char_height);
        }
    }

    public void drawHorizontalLine(float x, float y, float len, Color color) {
        // Thickness is ts / 48 truncated to an int, so ts = 96 gives 2 units.
        batch.draw(getColoredTexture(color), x, y, len, (int) (ZetApplication.ts / 48.0f));
    }

    public GlyphLayout getTextLayout(String string) {
        glyphLayout.setText(context.assets.fontRegular, string);
        return glyphLayout;
    }

    public float getLargeFractionWidth(int numerator, int denominator) {
        // Matches drawLargeFraction's layout at ts: numerator, one separator glyph, then
        // denominator.
        return getLargeNumberWidth(numerator, false) + getLargeNumberWidth(denominator, false) + getLargeCharWidth();
    }

    public float getLargeNumberWidth(int number, boolean force_sign) {
        return getLargeNumberWidth(number, force_sign, ZetApplication.ts);
    }

    public float getLargeNumberWidth(int number, boolean force_sign, float ts) {
        float char_width = GuiGlobalConst.Sizes.lcharw(ts);
        if (force_sign || number < 0) {
            // The sign adds one character, so -42 measures three character widths.
            return char_width + getDigitsOfInt(Math.abs(number)) * char_width;
        } else {
            return getDigitsOfInt(number) * char_width;
        }
    }

    public float getLargeCharWidth() {
        return GuiGlobalConst.Sizes.lcharw(ZetApplication.ts);
    }

    public Color getTeamColor(int team) {
        return TEAM_COLORS[team];
    }

    public void setTextColor(Color color) {
        // Only the RGB is replaced; the font's current alpha is kept, and setTextAlpha does the
        // reverse.
        float alpha = context.assets.fontRegular.getColor().a;
        context.assets.fontRegular.setColor(color.r, color.g, color.b, alpha);
    }

    public void setTextAlpha(float alpha) {
        Color color = context.assets.fontRegular.getColor();
        context.assets.fontRegular.setColor(color.r, color.g, color.b, alpha);
    }

    private Texture getColoredTexture(Color color) {
        // Creates and uploads a texture the first time a color is requested and reuses it
        // afterwards.
        Texture texture = texturesColor.get(color, null);
        if (texture == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(color);
            pixmap.fill();
            texture = new Texture(pixmap);
            // The pixmap can be disposed once its pixels are uploaded into the texture.
            pixmap.dispose();
            texturesColor.put(color, texture);
        }
        return texture;
    }

    private int getDigitsOfInt(int number) {
        int digits = 0;
        // For 120: 120 > 9 moves to index 1, 120 > 99 to index 2, and 120 > 999 fails, so the
        // result is 3.
        while (number > SIZE_TABLE[digits]) {
            digits++;
        }
        return digits + 1;
    }

    private int[] toIntArray(int number) {
        int digits = getDigitsOfInt(number);
        int[] int_array = new int[digits];
        // Digits are written from the rightmost slot leftward as the number is divided by 10, so
        // 305 becomes {3, 0, 5}.
        int location = digits - 1;
        // Zero needs its own case because the loop below would never run for it.
        if (number == 0) {
            int_array[0] = 0;
        } else {
            while (number > 0) {
                int rest = number % 10;
                int_array[location] = rest;
                number = number / 10;
                location--;
            }
        }
        return int_array;
    }

    private void initPalette() {
        Json json = new Json();
        // The file holds one array of color strings per palette row, read as a 2D string array.
        String[][] colors = json.fromJson(String[][].class, Gdx.files.internal("shaders/palette.json").reader());
        // The texture width comes from the first row, and later rows longer than that are cut off
        // by the j < width check below.
        Pixmap pixmap = new Pixmap(colors[0].length, TEAM_COLORS.length, Pixmap.Format.RGBA8888);
        for (int i = 0; i < TEAM_COLORS.length; i++) {
            PALETTE_INDICES[i] = (i + 0.5f) / pixmap.getHeight();
            TEAM_COLORS[i] = Color.valueOf(colors[i][1]);
            for (int j = 0; j < colors[i].length; j++) {
                Color color = Color.valueOf(colors[i][j]);
                if (j < pixmap.getWidth()) {
                    pixmap.drawPixel(j, i, Color.rgba8888(color));
                }
            }
        }
        texturePalette = new Texture(pixmap);
        pixmap.dispose();
        // Binding makes unit 1 active, so unit 0 is reactivated afterwards so that later texture
        // binds by the batches land on unit 0.
        texturePalette.bind(1);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

}
