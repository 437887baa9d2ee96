/*
 * Room visibility, each type with a language key and a two-line pattern whose placeholders run
 * from {0} to {7}.
 */
package net.albetix.zet.shared.network;

public enum GameType {

    PUBLIC("L_ROOM_TYPE_PUBLIC",
            "({0}/{1}) {2} {3}\n" + "[{4}{5}] {6} - {7}"),
    /**
     * Same layout as PUBLIC except for the leading asterisk.
     */
    PRIVATE("L_ROOM_TYPE_PRIVATE",
            "*({0}/{1}) {2} {3}\n[{4}{5}] {6} - {7}");

    private final String language_key;
    private final String format;

    private GameType(String key, String format) {
        this.language_key = key;
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public String getLanguageKey() {
        return language_key;
    }

}
