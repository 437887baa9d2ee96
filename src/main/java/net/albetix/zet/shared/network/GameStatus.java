/*
 * Three game states, each with a language key string returned by getLanguageKey.
 */
package net.albetix.zet.shared.network;

public enum GameStatus {

    OPEN("L_ROOM_STATUS_OPEN"), STARTED("L_ROOM_STATUS_STARTED"), CLOSED("L_ROOM_STATUS_CLOSED");

    private final String language_key;

    private GameStatus(String key) {
        this.language_key = key;
    }

    public String getLanguageKey() {
        return language_key;
    }

}
