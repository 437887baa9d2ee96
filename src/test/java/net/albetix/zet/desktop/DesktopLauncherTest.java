package net.albetix.zet.desktop;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.screen.MainScreen;

/**
 * Starts the game as the launcher does, in a window (needs a display, e.g. xvfb-run), and waits
 * for loading to end on the main screen.
 */
public class DesktopLauncherTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void startsThroughLoadingToMainScreen() throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        AtomicBoolean mainScreen = new AtomicBoolean();
        long deadline = System.currentTimeMillis() + 60000;
        Thread watcher = new Thread(() -> {
            while (!mainScreen.get()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                Application app = Gdx.app;
                if (app instanceof Lwjgl3Application) {
                    app.postRunnable(() -> {
                        if (((ZetApplication) app.getApplicationListener()).getScreen() instanceof MainScreen) {
                            mainScreen.set(true);
                            app.exit();
                        } else if (System.currentTimeMillis() > deadline) {
                            app.exit();
                        }
                    });
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        try {
            DesktopLauncher.main(new String[]{"--debug", "--pref", "zet-test"});
        } finally {
            System.setProperty("user.home", userHome);
            // later tests start their own (headless) application
            Gdx.app = null;
        }
        assertTrue("main screen reached", mainScreen.get());
    }
}
