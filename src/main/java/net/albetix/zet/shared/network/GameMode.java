/*
 * Game modes, each carrying a language key string returned by getLanguageKey.
 */
package net.albetix.zet.shared.network;

public enum GameMode {

    SKIRMISH("L_SKIRMISH"),
    CAMPAIGN("L_CAMPAIGN");

    private final String language_key;

    private GameMode(String key) {
        this.language_key = key;
    }

    public String getLanguageKey() {
        return language_key;
    }

}
