/*
 * Lists the server regions, each with a display key, an identifier, a host, a socket address and a
 * URL scheme, and maps a stored identifier back to its region.
 */
package net.albetix.zet.gui.util.preset;

import net.albetix.zet.gui.Lang;

public enum ServerRegion {

    NA("L_SERVER_REGION_NA", "NA", "server-a.example", "server-a.example:54381", "https"),
    CN("L_SERVER_REGION_CN", "CN", "server-b.example", "server-a.example:54381", "https"),
    /**
     * TEST points host and socket at the same local address and uses plain http.
     */
    TEST("Test", "TEST", "127.0.0.1:7788", "127.0.0.1:7788", "http");

    private final String language_key;
    private final String id;
    private final String host;
    private final String socket;
    private final String scheme;

    ServerRegion(String language_key, String id, String host, String socket, String scheme) {
        this.language_key = language_key;
        this.id = id;
        this.host = host;
        this.socket = socket;
        this.scheme = scheme;
    }

    public String getID() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getSocket() {
        return socket;
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public String toString() {
        return Lang.getText(language_key);
    }

    /**
     * Matches value exactly and case-sensitively against each id. Null or an unknown id falls back
     * to NA, so "TEST" gives TEST but "test" gives NA.
     */
    public static ServerRegion parse(String value) {
        for (ServerRegion region : ServerRegion.values()) {
            if (region.id.equals(value)) {
                return region;
            }
        }
        return NA;
    }

}
