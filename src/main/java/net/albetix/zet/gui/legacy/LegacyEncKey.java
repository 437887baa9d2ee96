/*
 * Returns a fresh copy of a fixed eight-byte key on each call.
 */
package net.albetix.zet.gui.legacy;

public class LegacyEncKey {
    public static final byte[] LEGACY_KEY = {0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] get() {
        return LEGACY_KEY.clone();
    }
}
