package net.albetix.zet.desktop;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.albetix.zet.gui.GameHarness;
import net.albetix.zet.gui.screen.MainScreen;

/**
 * Starts the game as the launcher does, in a window (needs a display, e.g. xvfb-run), through
 * loading to the main screen.
 */
public class DesktopLauncherTest {

    @Test
    public void startsThroughLoadingToMainScreen() throws Exception {
        assertTrue(GameHarness.start("--pref", "zet-test").getScreen() instanceof MainScreen);
    }
}
