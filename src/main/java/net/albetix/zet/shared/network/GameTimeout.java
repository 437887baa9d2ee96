/*
 * Timeout presets, each with a language key and a duration in milliseconds. QUICK is 10*60*1000 =
 * 600000 ms (10 minutes), NORMAL is 21600000 ms (6 hours) and SLOW is 43200000 ms (12 hours).
 */
package net.albetix.zet.shared.network;

public enum GameTimeout {

    QUICK("L_TIMEOUT_QUICK", 10 * 60 * 1000),
    /**
     * These products are computed in int before widening to long; the largest, 43,200,000, stays
     * well below Integer.MAX_VALUE.
     */
    NORMAL("L_TIMEOUT_NORMAL", 6 * 60 * 60 * 1000),
    SLOW("L_TIMEOUT_SLOW", 12 * 60 * 60 * 1000);

    private final String language_key;
    private final long millis;

    private GameTimeout(String key, long millis) {
        this.language_key = key;
        this.millis = millis;
    }

    public String getLanguageKey() {
        return language_key;
    }

    public long getMillis() {
        return millis;
    }

}
