package net.albetix.zet.desktop;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationArgs;
import net.albetix.zet.gui.ZetPlatform;

/**
 * Desktop entry point. Options: --debug, --pref &lt;preference key&gt;, --data &lt;data folder under
 * the home folder, ending in a separator&gt; (two instances side by side need their own of both).
 */
public class DesktopLauncher {

    public static void main(String[] arg) {
        List<String> args = Arrays.asList(arg);
        ZetApplicationArgs appArgs = new ZetApplicationArgs(ZetPlatform.Desktop, Locale.getDefault(),
                option(args, "--pref", "zet"), option(args, "--data", ".zet/"),
                "https://home.example/", "http://forum.example/", "000000000", args.contains("--debug"));
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Zet");
        // ts = height / 240 * 24, so 480 gives 48
        config.setWindowedMode(800, 480);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new ZetApplication(appArgs), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DialogInput(window);
            }
        };
    }

    private static String option(List<String> args, String name, String otherwise) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : otherwise;
    }

    /**
     * The backend's getTextInput cancels at once; this one asks in a Swing dialog and answers the
     * listener on the render thread.
     */
    static class DialogInput extends DefaultLwjgl3Input {

        DialogInput(Lwjgl3Window window) {
            super(window);
        }

        @Override
        public void getTextInput(TextInputListener listener, String title, String text, String hint, OnscreenKeyboardType type) {
            EventQueue.invokeLater(() -> {
                Object input = JOptionPane.showInputDialog(null, hint, title, JOptionPane.PLAIN_MESSAGE, null, null, text);
                Gdx.app.postRunnable(() -> {
                    if (input == null) {
                        listener.canceled();
                    } else {
                        listener.input(input.toString());
                    }
                });
            });
        }
    }
}
