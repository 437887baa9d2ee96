package net.albetix.zet.gui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.util.Locale;

/**
 * A ZetApplication on the headless backend (files, preferences, natives; no window and no GL), with
 * its preferences and registry as create() would leave them, under the preference key and the data
 * folder of the given name.
 */
final class TestApplication {

    static ZetApplication create(String key) {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        ZetApplication app = new ZetApplication(new ZetApplicationArgs(ZetPlatform.Desktop, Locale.US,
                key, key + "/", null, null, null, false));
        app.preferences = new ZetApplicationPref(app);
        return app;
    }

}
