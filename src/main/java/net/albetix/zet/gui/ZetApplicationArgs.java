/*
 * Immutable holder for the launch settings that each platform passes into ZetApplication, such as
 * the platform, the locale, the preference key and the debug flag.
 */
package net.albetix.zet.gui;

import java.util.Locale;

public class ZetApplicationArgs {
    public final ZetPlatform platform;
    public final String dataDir;
    public final String urlOfficial;
    public final String urlForum;
    public final String qqGroup;
    public final String prefKey;
    public final Locale locale;
    public final boolean debug;

    /**
     * Assigns every value as given, with no checks. debug also turns on stack traces and admin
     * mode.
     */
    public ZetApplicationArgs(ZetPlatform platform, Locale locale, String prefKey, String dataDir,
                              String urlOfficial, String urlForum, String qqGroup, boolean debug) {
        this.platform = platform;
        this.locale = locale;
        this.prefKey = prefKey;
        this.dataDir = dataDir;
        this.urlOfficial = urlOfficial;
        this.urlForum = urlForum;
        this.qqGroup = qqGroup;
        this.debug = debug;
    }
}
