/*
 * Attack animation styles, decoded from integer codes by declaration position.
 */
package net.albetix.zet.engine.animation;

public enum AttackAnimationPreset {

    SLASH,
    DASH;

    public static AttackAnimationPreset fromCode(int preset) {
        AttackAnimationPreset[] values = AttackAnimationPreset.values();
        // Any code outside the constant range falls back to SLASH, e.g. 1 gives DASH, 5 gives
        // SLASH.
        return preset < 0 || preset >= values.length
            ? SLASH
            : values[preset];
    }

}
