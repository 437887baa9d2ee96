/*
 * Lists the damage reduction presets, each with its percentage and a display text fetched through
 * Lang.
 */
package net.albetix.zet.gui.util.preset;

import net.albetix.zet.gui.Lang;

public enum DamageReduction {

    NONE("L_NONE", 0),
    QUARTER("25%", 25),
    HALF("50%", 50);

    private final String language_key;
    private final int percentage;

    DamageReduction(String language_key, int percentage) {
        this.language_key = language_key;
        this.percentage = percentage;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getPercentageAsString() {
        return String.valueOf(percentage);
    }

    @Override
    public String toString() {
        return Lang.getText(language_key);
    }

    /**
     * Parses value as an integer and returns the preset with that percentage. Text that is not a
     * number, null, or a number with no preset gives NONE, so "50" yields HALF while "30" or "abc"
     * yields NONE.
     */
    public static DamageReduction parse(String value) {
        for (DamageReduction damageReduction : DamageReduction.values()) {
            try {
                int parsed = Integer.parseInt(value);
                if (parsed == damageReduction.percentage) {
                    return damageReduction;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return NONE;
    }
}
