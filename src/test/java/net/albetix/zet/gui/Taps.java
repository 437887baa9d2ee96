package net.albetix.zet.gui;

import static net.albetix.zet.gui.GameHarness.app;
import static net.albetix.zet.gui.GameHarness.await;
import static net.albetix.zet.gui.GameHarness.call;
import static net.albetix.zet.gui.GameHarness.run;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.screen.GameScreen;

/**
 * Taps on the game's window as a user makes them: through the current screen's input methods, at
 * an actor's centre or on the dialog buttons. Helpers without "throws" run on the render thread.
 */
final class Taps {

    static ZetScreen screen() {
        return (ZetScreen) app.getScreen();
    }

    /** Taps at window coordinates (y down). */
    static void tapAt(float x, float y) throws Exception {
        run(() -> press(x, y));
    }

    private static void press(float x, float y) {
        screen().touchDown((int) x, (int) y, 0, 0);
        screen().touchUp((int) x, (int) y, 0, 0);
    }

    /** A tap at a point of the actor, in its own coordinates. */
    static void press(Actor actor, float x, float y) {
        Vector2 p = screen().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
        press(p.x, p.y);
    }

    static void tap(Actor actor) throws Exception {
        tap(() -> actor);
    }

    /**
     * A tap on the centre of the actor, looked up anew each frame, once it and its parents take
     * touches, scrolled into view as a user would; then waits until the game's engine has done what
     * the tap set off (or waits for the player).
     */
    static void tap(Callable<? extends Actor> actor) throws Exception {
        await(() -> {
            try {
                for (Actor a = actor.call(); a != null; a = a.getParent()) {
                    if (a.getTouchable() == Touchable.disabled) return false;
                }
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        call(() -> {
            Actor a = actor.call();
            assertNotNull(a);
            for (Group parent = a.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ScrollPane) {
                    ScrollPane pane = (ScrollPane) parent;
                    Vector2 p = a.localToAscendantCoordinates(pane.getActor(), new Vector2());
                    pane.scrollTo(p.x, p.y, a.getWidth(), a.getHeight());
                    pane.updateVisualScroll();
                }
            }
            return null;
        });
        call(() -> {
            Actor a = actor.call();
            press(a, a.getWidth() / 2, a.getHeight() / 2);
            return null;
        });
        await(() -> !(app.getScreen() instanceof GameScreen) || app.zet.isReplay()
                || app.zet.app.isMessaging() || !app.zet.isProcessing());
    }

    /** The top dialog's confirm button, on the right in left-hand mode. */
    static void ok() throws Exception {
        tap(() -> field(screen(), screen().leftHand ? "buttonDialogRight" : "buttonDialogLeft"));
    }

    /** The top dialog's cancel button. */
    static void back() throws Exception {
        tap(() -> field(screen(), screen().leftHand ? "buttonDialogLeft" : "buttonDialogRight"));
    }

    /** The top dialog of the screen, or null. */
    static ZetDialog<?> top() {
        List<ZetDialog<?>> dialogs = field(screen(), "dialogs");
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    static <T extends ZetDialog<?>> T top(Class<T> type) throws Exception {
        ZetDialog<?> dialog = call(Taps::top);
        assertTrue(dialog == null ? "no dialog" : dialog.getClass().getName(), type.isInstance(dialog));
        return type.cast(dialog);
    }

    /** The visible button or label on the screen showing the text, or null. */
    static Actor find(String text) throws Exception {
        return call(() -> shown(text));
    }

    /** The visible button showing the text of the key. */
    static TextButton button(String key) throws Exception {
        return (TextButton) first(actor -> actor instanceof TextButton
                && ((TextButton) actor).getText().toString().equals(Lang.getText(key)));
    }

    static Actor shown(String text) {
        for (Actor actor : all(screen().getRoot(), Actor.class)) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)
                    || actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return actor;
        }
        return null;
    }

    /** The first visible actor on the screen that passes the test, or null. */
    static Actor first(Predicate<Actor> test) throws Exception {
        return call(() -> all(screen().getRoot(), Actor.class).stream().filter(test).findFirst().orElse(null));
    }

    /** The shown actors of a type under the actor and itself, in drawing order. */
    static <T> List<T> all(Actor root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (!root.isVisible()) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) found.addAll(all(child, type));
        }
        return found;
    }

    /** Types into the scene2d text field as the keyboard does. */
    static void type(Actor field, String text) throws Exception {
        tap(field);
        run(() -> {
            for (char c : text.toCharArray()) screen().keyTyped(c);
        });
    }

    /** Answers the launcher's Swing text prompt: the text into its field, then OK. */
    static void answer(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no prompt");
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    JTextField field = component(window, JTextField.class);
                    SwingUtilities.invokeAndWait(() -> {
                        field.setText(text);
                        component(window, JButton.class).doClick(); // OK comes before Cancel
                    });
                    return;
                }
            }
        }
    }

    private static <T> T component(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) return type.cast(component);
            if (component instanceof Container) {
                T found = component((Container) component, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A private field of the object or of a superclass. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
