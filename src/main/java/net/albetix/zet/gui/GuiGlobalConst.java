package net.albetix.zet.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import net.albetix.zet.gui.util.SuffixFileFilter;

/**
 * Colours, user data folders, file filters, input patterns and sizes shared by the GUI. Nothing
 * here needs the assets, because the loader draws COLOR_PANEL_BG before they exist.
 */
public class GuiGlobalConst {

    // Never mutate these: ZetRenderer caches one texture per Color key.
    public static final Color COLOR_PANEL_BG = Color.valueOf("#27313bff");
    public static final Color COLOR_BORDER_DARK = Color.valueOf("#10161cff");
    public static final Color COLOR_BORDER_LIGHT = Color.valueOf("#a7b4c2ff");
    public static final Color COLOR_ATTACK_PHYSICAL = Color.valueOf("#ffa845ff");
    public static final Color COLOR_ATTACK_MAGIC = Color.valueOf("#73b9ffff");
    public static final Color COLOR_MOVE_PATH = Color.valueOf("#ffffffa0");

    // Folders under the user data directory; callers append names directly.
    public static final String DIR_RUNTIME = "runtime" + File.separator;
    public static final String DIR_DOWNLOAD = "download" + File.separator;
    public static final String DIR_WORKSPACE = "workspace" + File.separator;
    public static final String DIR_MAP = "map" + File.separator;
    public static final String DIR_SAVE = "save" + File.separator;

    /**
     * The cache folder of one user; an empty uid gives the shared one.
     */
    public static String DIR_CACHE(String uid) {
        return "cache" + File.separator + (uid.isEmpty() ? "" : uid + File.separator);
    }

    public static final FileFilter FILTER_MODS = new SuffixFileFilter(".mod");
    public static final FileFilter FILTER_MAPS = new SuffixFileFilter(".aem");
    public static final FileFilter FILTER_SAVES = new SuffixFileFilter(".sav");
    public static final FileFilter FILTER_MULTIPLAYER_ACTIONS = new SuffixFileFilter(".act");

    public static final TextField.TextFieldFilter FILTER_USERNAME = (field, c) -> Character.isLetterOrDigit(c) || c == '_';
    public static final TextField.TextFieldFilter FILTER_TEXT_INPUT = (field, c) -> !Character.isISOControl(c);

    public static final Pattern PATTERN_EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    public static final Pattern PATTERN_USERNAME = Pattern.compile("^[\\p{L}\\p{Nd}_]{3,16}$");
    public static final Pattern PATTERN_PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,24}$");
    // "(N) name.aem": group 2 is the map name.
    public static final Pattern PATTERN_MAP_NAME_FORMATTED = Pattern.compile("^\\((\\d)\\) (.*)\\.aem$");
    // "(N) author - name.aem": group 2 is the author, group 3 the map name.
    public static final Pattern PATTERN_MAP_NAME_DOWNLOADED = Pattern.compile("^\\((\\d)\\) (.+?) - (.+)\\.aem$");

    /**
     * Sizes in world units, from art drawn on a 24 pixel tile.
     */
    public static class Sizes {

        // large circle button
        public static float lcw() {
            return ZetApplication.ts * 32 / 24f;
        }

        public static float lch() {
            return ZetApplication.ts * 33 / 24f;
        }

        // small circle button
        public static float scw() {
            return ZetApplication.ts * 20 / 24f;
        }

        public static float sch() {
            return ZetApplication.ts * 21 / 24f;
        }

        // general information icon
        public static float gis() {
            return ZetApplication.ts * 11 / 24f;
        }

        // small digit height
        public static float scharh(float ts) {
            return ts * 7 / 24f;
        }

        // large digit width and height
        public static float lcharw(float ts) {
            return ts * 8 / 24f;
        }

        public static float lcharh(float ts) {
            return ts * 11 / 24f;
        }
    }
}
