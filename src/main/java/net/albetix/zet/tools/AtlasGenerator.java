/*
 * write reads the font and palette row 0, fills the regions map through fixed and data, and only
 * then calls pack, which writes just the regions present when it runs. Every region comes from
 * strip, which lays n frames of w x h side by side in one image. Each frame gets its own clipped
 * and shifted Graphics2D, so a Frame callback draws in 0..w, 0..h. pack puts the images on one
 * 512-pixel-wide page and writes the page with its atlas text. The loading panel and the
 * background pattern are separate files outside the atlas.
 */
package net.albetix.zet.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;

/**
 * Build-time generator of the placeholder art: textures/main_texture.atlas with its page
 * main_texture.png (every region the GUI looks up; t/tt/u counts from the game data),
 * textures/loading.png and textures/background_pattern.png. Each picture is one plain shape in
 * colours that tell things apart; unit frames and team parts of tiles use row 0 of
 * shaders/palette.json so that the map shader's team swap shows. DataGenerator calls it.
 */
public class AtlasGenerator {

    private static final Color WHITE = Color.WHITE, DARK = new Color(0x303030);
    /**
     * pixelText accepts only these characters: another character gives index -1, and the GLYPHS
     * read then throws. A character's position here, times five, is where its rows start in
     * GLYPHS.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+";
    // 3x5 pixel font: five rows of three bits per character of CHARS
    private static final String GLYPHS = "25755656563444365556746477464434553557557222711152556554444757755655552555265644255636565534216722225555755552557755525555222712477555726227612476121655711746163475771222757577571602720";

    /**
     * The insertion order is kept, and pack's stable sort uses it to order regions of equal
     * height.
     */
    private final Map<String, BufferedImage> regions = new LinkedHashMap<>();
    /**
     * Bold base font; fontText derives each size from it.
     */
    private final Font font;
    // row 0 (team 0) of shaders/palette.json: dark, team colour, light
    private final Color[] palette;

    private AtlasGenerator(Font font, Color[] palette) {
        this.font = font;
        this.palette = palette;
    }

    /**
     * Draws textures/ into root, the class path root that already holds font.ttf and
     * shaders/palette.json.
     */
    public static void write(ZetTileDef[] tiles, ZetUnitDef[] units, File root) throws Exception {
        File out = new File(root, "textures");
        out.mkdirs();
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(root, "font.ttf")).deriveFont(Font.BOLD);
        // The JSON is read as an array of string arrays and only row 0 is used. Each entry must be
        // something Color.decode accepts, such as a 0x or # hex form.
        String[] row = new Json().fromJson(String[][].class, new FileHandle(new File(root, "shaders/palette.json")))[0];
        // The row needs at least three colours, because the unit and tile drawing reads palette[0]
        // to palette[2].
        AtlasGenerator gen = new AtlasGenerator(font, Arrays.stream(row).map(Color::decode).toArray(Color[]::new));
        gen.fixed();
        gen.data(tiles, units);
        gen.pack(out);

        // The loading panel is its own 320 x 96 image, written as loading.png and not packed.
        BufferedImage loading = new BufferedImage(320, 96, BufferedImage.TYPE_INT_ARGB);
        gen.panel(loading, "LOADING", 40);
        ImageIO.write(loading, "png", new File(out, "loading.png"));
        BufferedImage pattern = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pattern.createGraphics();
        g.setColor(new Color(0x1c2833));
        g.fillRect(0, 0, 32, 32);
        g.setColor(new Color(0x283747));
        // The inner square is inset by 8 on every side of the 32-pixel tile.
        g.fillRect(8, 8, 16, 16);
        ImageIO.write(pattern, "png", new File(out, "background_pattern.png"));
    }

    /**
     * Draws frame i in local coordinates, since strip has already clipped and shifted g to that
     * frame's cell.
     */
    private interface Frame {
        void draw(Graphics2D g, int i);
    }

    private void strip(String name, int w, int h, int n, Frame frame) {
        // Frame i covers x from i*w up to i*w + w - 1.
        BufferedImage image = new BufferedImage(w * n, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < n; i++) {
            // A fresh Graphics2D for each frame keeps one frame's clip, translation, colour and
            // stroke from carrying into the next.
            Graphics2D g = image.createGraphics();
            g.clipRect(i * w, 0, w, h);
            g.translate(i * w, 0);
            frame.draw(g, i);
            g.dispose();
        }
        // A repeated name replaces the image but keeps the place of the first entry in the map
        // order.
        regions.put(name, image);
    }

    private static void fill(Graphics2D g, Shape shape, Color color) {
        g.setColor(color);
        g.fill(shape);
    }

    private static Shape round(double x, double y, double w, double h, double arc) {
        return new RoundRectangle2D.Double(x, y, w, h, arc, arc);
    }

    /**
     * With up set, the apex is on the top edge y and the base on y + h; otherwise the apex is at
     * the bottom.
     */
    private static Shape triangle(double x, double y, double w, double h, boolean up) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(x + w / 2, up ? y : y + h);
        p.lineTo(x + w, up ? y + h : y);
        p.lineTo(x, up ? y + h : y);
        p.closePath();
        return p;
    }

    /**
     * The four corners are the midpoints of the box's edges.
     */
    private static Shape diamond(double x, double y, double w, double h) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(x + w / 2, y);
        p.lineTo(x + w, y + h / 2);
        p.lineTo(x + w / 2, y + h);
        p.lineTo(x, y + h / 2);
        p.closePath();
        return p;
    }

    private static void ring(Graphics2D g, int inset, int size, int width, Color color) {
        g.setColor(color);
        g.setStroke(new BasicStroke(width));
        // The stroke is centred on its path, so moving the rectangle in by width/2 keeps the line
        // near the inset square. For example, inset 2, size 40 and width 3 draw a 33 x 33
        // rectangle at (3, 3).
        g.drawRect(inset + width / 2, inset + width / 2, size - 2 * inset - width, size - 2 * inset - width);
    }

    /**
     * Writes text in the 3x5 pixel font, centred on (cx, cy), each dot scale pixels wide.
     */
    private static void pixelText(Graphics2D g, String text, double cx, double cy, int scale, Color color) {
        g.setColor(color);
        // Each character takes 4 dots, 3 of glyph and 1 of gap, and the last gap is dropped. "OK"
        // at scale 1 is 7 dots wide, so centred at 8 it gives x0 = round(4.5) = 5.
        int x0 = (int) Math.round(cx - (text.length() * 4 - 1) * scale / 2.0);
        int y0 = (int) Math.round(cy - 5 * scale / 2.0);
        for (int c = 0; c < text.length(); c++) {
            int k = CHARS.indexOf(text.charAt(c)) * 5;
            for (int row = 0; row < 5; row++) {
                int bits = GLYPHS.charAt(k + row) - '0';
                for (int col = 0; col < 3; col++) {
                    // 4 >> col tests bit 2 for the left dot, then bit 1, then bit 0; a row value
                    // of 5 lights the left and right dots.
                    if ((bits & (4 >> col)) != 0) {
                        g.fillRect(x0 + (c * 4 + col) * scale, y0 + row * scale, scale, scale);
                    }
                }
            }
        }
    }

    /**
     * Writes text in the TrueType font, white with a black outline, centred in a w x h box.
     */
    private void fontText(Graphics2D g, String text, int w, int h, float size, Color color) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font.deriveFont(size));
        // The text is centred by its measured width. The baseline (h + ascent - descent) / 2 puts
        // the middle of the glyphs at h/2.
        int x = (w - g.getFontMetrics().stringWidth(text)) / 2;
        int y = (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
        // Drawing in black at all nine offsets and then in colour at the centre leaves a one-pixel
        // outline.
        g.setColor(Color.BLACK);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, x + dx, y + dy);
            }
        }
        g.setColor(color);
        g.drawString(text, x, y);
    }

    private void panel(BufferedImage image, String text, float size) {
        Graphics2D g = image.createGraphics();
        fill(g, round(0, 0, image.getWidth(), image.getHeight(), 24), new Color(0x2c3e50));
        fontText(g, text, image.getWidth(), image.getHeight(), size, WHITE);
    }

    private void icons(String name, int w, Color color, String... words) {
        strip(name, w, w, words.length, (g, i) -> {
            // An empty word draws a DARK square with no text, since pixelText draws nothing for
            // "".
            fill(g, round(0, 0, w, w, 6), words[i].isEmpty() ? DARK : color);
            pixelText(g, words[i], w / 2.0, w / 2.0, 1, WHITE);
        });
    }

    private void nine(String name, int size, Color fill, Color edge) {
        strip(name, size, size, 1, (g, i) -> {
            // A one-pixel border in edge around a fill of fill.
            fill(g, new Rectangle2D.Double(0, 0, size, size), edge);
            fill(g, new Rectangle2D.Double(1, 1, size - 2, size - 2), fill);
        });
    }

    /**
     * A circle button's two states: up (blue) and pressed (gold), each a disc in a lighter rim.
     */
    private void circles(String name, int w, int h) {
        strip(name, w, h, 2, (g, i) -> {
            // The outer ellipse is the rim; the inner one, inset 2 pixels, is the disc.
            fill(g, new Ellipse2D.Double(0, 0, w, h), i == 0 ? new Color(0x8aa0c8) : new Color(0xfff3c0));
            fill(g, new Ellipse2D.Double(2, 2, w - 4, h - 4), i == 0 ? new Color(0x2b3a55) : new Color(0xe0a020));
        });
    }

    private void fixed() {
        strip("alpha", 24, 24, 2, (g, i) -> fill(g, new Rectangle2D.Double(0, 0, 24, 24),
                i == 0 ? new Color(255, 48, 48, 110) : new Color(255, 255, 255, 100)));
        // Frame i is a circle of diameter 6 + 4i centred on (12, 12), so it grows through 6, 10,
        // 14 and 18 pixels.
        strip("dust", 24, 24, 4, (g, i) -> fill(g, new Ellipse2D.Double(9 - 2 * i, 9 - 2 * i, 6 + 4 * i, 6 + 4 * i), new Color(176, 144, 112, 200)));
        strip("spark_attack", 24, 24, 6, (g, i) -> {
            g.setColor(new Color(0xfff4b0));
            g.setStroke(new BasicStroke(3));
            // The line starts at (2, 2) and grows by 4 pixels on each axis per frame, reaching
            // (24, 24) in the last frame.
            g.drawLine(2, 2, 4 + 4 * i, 4 + 4 * i);
        });
        // The smoke is centred on (12, 12) with diameters 8, 12, 16 and 20.
        strip("smoke", 24, 24, 4, (g, i) -> fill(g, new Ellipse2D.Double(8 - 2 * i, 8 - 2 * i, 8 + 4 * i, 8 + 4 * i), new Color(160, 160, 160, 180)));
        // The spark shrinks: diameter 20 - 4i centred at 12, so frame 5 has diameter 0 and is
        // empty.
        strip("spark_white", 24, 24, 6, (g, i) -> fill(g, new Ellipse2D.Double(2 + 2 * i, 2 + 2 * i, 20 - 4 * i, 20 - 4 * i), WHITE));
        strip("arrows", 12, 12, 2, (g, i) -> {
            Path2D.Double p = new Path2D.Double();
            // Frame 0 has its tip at x = 2 and points left; frame 1 points right.
            p.moveTo(i == 0 ? 2 : 10, 6);
            p.lineTo(i == 0 ? 10 : 2, 1);
            p.lineTo(i == 0 ? 10 : 2, 11);
            p.closePath();
            fill(g, p, WHITE);
        });
        strip("border", 8, 8, 8, (g, i) -> fill(g, new Rectangle2D.Double(0, 0, 8, 8), new Color(0xb8a070)));
        // Frame k is character k of the string: digits 0 to 9 at frames 0 to 9, then '/', '-' and
        // '+'.
        strip("chars_large", 16, 22, 13, (g, i) -> fontText(g, "0123456789/-+".substring(i, i + 1), 16, 22, 20, WHITE));
        // Frame 10 is a blank space, and frame 11, '+', gets its own colour.
        strip("chars_small", 12, 14, 12, (g, i) -> fontText(g, "0123456789 +".substring(i, i + 1), 12, 14, 13,
                i == 11 ? new Color(0x60ff60) : WHITE));
        circles("circle_large", 32, 33);
        circles("circle_small", 20, 21);
        // The ring is inset 0, 2 and 4 pixels, so it shrinks from frame to frame.
        strip("cursor_attack", 40, 41, 3, (g, i) -> ring(g, 2 * i, 40, 3, new Color(0xff3030)));
        strip("cursor_normal", 26, 26, 2, (g, i) -> ring(g, i, 26, 2, new Color(0xffe040)));
        strip("cursor_target", 26, 26, 1, (g, i) -> ring(g, 2, 26, 2, new Color(0x40ff60)));
        Color[] skin = {new Color(0xf1c27d), new Color(0xc68642), new Color(0x8d5524), new Color(0xe8b0a0)};
        strip("heads", 13, 12, 4, (g, i) -> {
            fill(g, new Ellipse2D.Double(0, 0, 13, 12), new Color(0x3b2a1a));
            // Each frame puts skin colour i one pixel inside the same dark ellipse.
            fill(g, new Ellipse2D.Double(1, 1, 11, 10), skin[i]);
        });
        icons("icons_action", 16, new Color(0x1f7a7a), "BUY", "TAKE", "ATK", "RISE", "MOVE", "WAIT", "AID", "HEAL");
        strip("icons_arrow", 8, 8, 3, (g, i) -> {
            // Frame 0 stays empty; frame 1 is an upward triangle and frame 2 a downward one.
            if (i > 0) {
                fill(g, triangle(0, 1, 8, 6, i == 1), i == 1 ? new Color(0x40e040) : new Color(0xff4040));
            }
        });
        icons("icons_custom", 16, new Color(0xb9770e), "HAND", "PEN", "DEL", "UNDO", "REDO", "TIME", "SWAP");
        icons("icons_menu", 16, new Color(0x6a4c93), "", "LANG", "", "STAT", "SET", "", "HELP", "MSG", "", "");
        strip("icons_system", 16, 16, 6, (g, i) -> {
            // Frames 0 and 1 have their own colours; frames 2 to 5 share the third.
            fill(g, round(0, 0, 16, 16, 6), i == 0 ? new Color(0x2e8b57) : i == 1 ? new Color(0xc0392b) : new Color(0x2c5f8a));
            pixelText(g, new String[]{"OK", "BACK", "SKIP", "MENU", "PLAY", "STOP"}[i], 8, 8, 1, WHITE);
        });
        Color[] battle = {new Color(0xc0392b), new Color(0x2c5f8a), DARK, new Color(0xb7950b)};
        strip("icons_info_battle", 16, 16, 4, (g, i) -> {
            fill(g, round(0, 0, 16, 16, 6), battle[i]);
            pixelText(g, new String[]{"ATK", "DEF", "", "EXP"}[i], 8, 8, 1, WHITE);
        });
        // Frame i takes shape i and colour i: square, circle, triangle, diamond.
        strip("icons_info_general", 11, 11, 4, (g, i) -> fill(g,
                i == 0 ? new Rectangle2D.Double(1, 1, 9, 9) : i == 1 ? new Ellipse2D.Double(0, 0, 11, 11)
                        : i == 2 ? triangle(0, 1, 11, 9, true) : diamond(0, 0, 11, 11),
                new Color[]{new Color(0x5dade2), new Color(0xf4d03f), new Color(0x58d68d), WHITE}[i]));
        strip("level", 9, 11, 4, (g, i) -> {
            fill(g, round(0, 0, 9, 11, 4), DARK);
            pixelText(g, "123+".substring(i, i + 1), 4.5, 5.5, 1, new Color(0xffd700));
        });
        Color[] status = {new Color(0x40a040), new Color(0xff9020), new Color(0xa040c0), new Color(0x505050)};
        strip("status", 7, 9, 4, (g, i) -> {
            fill(g, round(0, 0, 7, 9, 3), status[i]);
            pixelText(g, "PIWB".substring(i, i + 1), 3.5, 4.5, 1, WHITE);
        });
        nine("button_regular_up", 12, new Color(0x34495e), new Color(0x95a5a6));
        nine("button_regular_down", 12, new Color(0x1f6fb2), new Color(0xd6eaf8));
        nine("background_text_field", 12, new Color(0x101820), new Color(0x7f8c8d));
        nine("text_field_cursor", 3, WHITE, WHITE);
        nine("text_field_selection", 4, new Color(58, 120, 200, 160), new Color(58, 120, 200, 160));
        nine("background_scroll_pane", 12, new Color(27, 38, 49, 230), new Color(0x5d6d7e));
        nine("list_selection", 4, new Color(0x2e86c1), new Color(0x2e86c1));
        strip("tombstone", 24, 24, 1, (g, i) -> {
            fill(g, round(5, 3, 14, 22, 10), DARK);
            // The inner body uses palette[1], so the team swap recolours it.
            fill(g, round(6, 4, 12, 20, 9), palette[1]);
        });
        strip("title", 240, 60, 1, (g, i) -> {
            fill(g, round(0, 0, 240, 60, 20), new Color(0x2c3e50));
            fontText(g, "ZET", 240, 60, 44, WHITE);
        });
        Color[] portraits = {new Color(0x5dade2), new Color(0xec7063), new Color(0x58d68d), new Color(0xf4d03f), new Color(0xaf7ac5), new Color(0xeb984e)};
        for (int p = 0; p < 6; p++) {
            // The lambda captures the per-iteration color, because it cannot capture p, which
            // changes.
            Color color = portraits[p];
            strip("p" + p, 48, 48, 1, (g, i) -> fill(g, new Ellipse2D.Double(2, 2, 44, 44), color));
        }
    }

    /**
     * Water gets one colour whatever its type. Land types 0 to 6 have fixed colours; any other
     * type gets a hue of 0.13 per type, which wraps because only the fractional part counts.
     */
    private static Color tileColor(ZetTileDef tile) {
        if (!tile.land) {
            return new Color(0x3a7bd0);
        }
        switch (tile.type) {
            case 0: return new Color(0x7cc55a);
            case 1: return new Color(0x8b6a4a);
            case 2: return new Color(0x3f8f3f);
            case 3: return new Color(0xa0a0a0);
            case 4: return new Color(0xc8a46e);
            case 5: return new Color(0xd8d8e8);
            case 6: return new Color(0xd9c89a);
            default: return Color.getHSBColor(tile.type * 0.13f, 0.5f, 0.7f);
        }
    }

    private void data(ZetTileDef[] tiles, ZetUnitDef[] units) {
        // Starting at -1 means no tt region is made when there are no tiles or every top is
        // negative.
        int maxTop = -1;
        Map<Integer, Integer> seen = new LinkedHashMap<>();
        for (int t = 0; t < tiles.length; t++) {
            ZetTileDef tile = tiles[t];
            maxTop = Math.max(maxTop, tile.top);
            // tiles of one kind get slightly different shades, ruins a darker one
            int kind = tile.land ? tile.type : -1;
            // merge returns the new count, so n is 0 for the first tile of a kind, 1 for the
            // second, and so on.
            int n = seen.merge(kind, 1, Integer::sum) - 1;
            // The third land tile of a kind (n = 2) gets 1 - 0.10 = 0.90, or 0.70 - 0.10 = 0.60
            // when repaired_tile >= 0. The shades repeat every six tiles of a kind.
            float shade = (tile.repaired_tile >= 0 ? 0.7f : 1f) - 0.05f * (n % 6);
            Color base = tileColor(tile);
            // The shade never exceeds 1, so every channel stays within 0 to 255.
            Color color = new Color(Math.round(base.getRed() * shade), Math.round(base.getGreen() * shade), Math.round(base.getBlue() * shade));
            strip("t" + t, 24, 24, 1, (g, i) -> {
                fill(g, new Rectangle2D.Double(0, 0, 24, 24), color);
                Color mark = color.darker();
                // Water, type 0 and types 6 and above fall to the default and get no mark.
                switch (tile.land ? tile.type : -1) {
                    case 1 -> fill(g, triangle(4, 5, 16, 15, true), mark);
                    case 2 -> fill(g, new Ellipse2D.Double(5, 5, 14, 14), mark);
                    case 3 -> fill(g, new Rectangle2D.Double(6, 6, 12, 12), palette[1]);
                    case 4 -> fill(g, triangle(5, 6, 14, 12, true), tile.capturable ? palette[1] : mark);
                    case 5 -> fill(g, diamond(6, 6, 12, 12), mark);
                    default -> { }
                }
            });
        }
        // One identical region for every index from 0 to maxTop, so each tt name up to the largest
        // top exists, even for values no tile uses.
        for (int top = 0; top <= maxTop; top++) {
            strip("tt" + top, 24, 24, 1, (g, i) -> fill(g, triangle(4, 10, 16, 14, true), new Color(0x6e6e6e)));
        }
        for (int u = 0; u < units.length; u++) {
            // A per-iteration copy, because the lambda cannot capture u.
            int index = u;
            // The 24 x 48 strip has a single frame holding two 24-pixel poses stacked vertically.
            strip("u" + u, 24, 48, 1, (g, i) -> {
                for (int frame = 0; frame < 2; frame++) {
                    // frame 1 bobs one pixel down, as the head does
                    int y = frame * 24 + 8 + frame;
                    fill(g, body(index, 2, y, 20, 15), palette[0]);
                    fill(g, body(index, 3.5, y + 1.5, 17, 12), palette[1]);
                    // The index is written in decimal, so only digits reach pixelText.
                    pixelText(g, String.valueOf(index), 12, y + 8.5, 1, palette[2]);
                }
            });
        }
    }

    private static Shape body(int index, double x, double y, double w, double h) {
        // The shape cycles with the index: 0 ellipse, 1 rectangle, 2 triangle, 3 diamond, then
        // from the start again at 4.
        switch (index % 4) {
            case 0: return new Ellipse2D.Double(x, y, w, h);
            case 1: return new Rectangle2D.Double(x, y, w, h);
            case 2: return triangle(x, y, w, h, true);
            default: return diamond(x, y, w, h);
        }
    }

    /**
     * Shelf-packs the regions into one page and writes it with its libGDX atlas description.
     */
    private void pack(File out) throws Exception {
        List<String> names = new ArrayList<>(regions.keySet());
        // Tallest first (b minus a sorts in descending order), so each shelf's height is set by
        // its first image.
        names.sort((a, b) -> regions.get(b).getHeight() - regions.get(a).getHeight());
        int width = 512, x = 0, y = 0, rowHeight = 0;
        Map<String, int[]> places = new LinkedHashMap<>();
        for (String name : names) {
            BufferedImage image = regions.get(name);
            // A region that does not fit in the rest of the row starts a new shelf at x = 0, 2
            // pixels below the tallest image of the current one.
            if (x + image.getWidth() > width) {
                x = 0;
                y += rowHeight + 2;
                rowHeight = 0;
            }
            places.put(name, new int[]{x, y});
            x += image.getWidth() + 2;
            rowHeight = Math.max(rowHeight, image.getHeight());
        }
        // Rounds up to a power of two: a used height of 300 gives 256 * 2 = 512, and an exact 256
        // also gives 512.
        int height = Integer.highestOneBit(y + rowHeight) * 2;
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = page.createGraphics();
        try (PrintWriter atlas = new PrintWriter(new File(out, "main_texture.atlas"), StandardCharsets.UTF_8)) {
            // Page header of the libGDX atlas text: a blank line, the page file name, then size,
            // format, filter and repeat.
            atlas.printf("%nmain_texture.png%nsize:%d,%d%nformat:RGBA8888%nfilter:Nearest,Nearest%nrepeat:none%n", width, height);
            for (Map.Entry<String, int[]> e : places.entrySet()) {
                BufferedImage image = regions.get(e.getKey());
                int[] p = e.getValue();
                g.drawImage(image, p[0], p[1], null);
                // Each region's entry is its name, then its bounds x, y, width and height in page
                // pixels, with index -1 for a region looked up by name alone.
                atlas.printf("%s%nbounds:%d,%d,%d,%d%nindex:-1%n", e.getKey(), p[0], p[1], image.getWidth(), image.getHeight());
            }
        }
        ImageIO.write(page, "png", new File(out, "main_texture.png"));
    }
}
