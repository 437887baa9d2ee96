package net.albetix.zet.core.font;

/**
 * The fonts the game ships, by the code a translation stores to name the one its texts need.
 */
public enum Font {
    REGULAR("font.ttf");

    private final String code;

    Font(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for a code no shipped font has.
     */
    public static Font fromCode(String code) {
        for (Font font : values()) {
            if (font.code.equals(code)) {
                return font;
            }
        }
        return null;
    }
}
