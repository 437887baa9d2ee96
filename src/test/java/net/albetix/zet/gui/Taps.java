package net.albetix.zet.gui;

import static net.albetix.zet.gui.GameHarness.app;
import static net.albetix.zet.gui.GameHarness.call;
import static net.albetix.zet.gui.GameHarness.run;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import net.albetix.zet.gui.base.ZetScreen;

/**
 * Taps on the game's window as a user makes them: through the current screen's input methods, at
 * an actor's centre or at the dialog buttons in the lower corners.
 */
final class Taps {

    /** Taps at window coordinates (y down). */
    static void tapAt(float x, float y) throws Exception {
        run(() -> {
            ZetScreen screen = (ZetScreen) app.getScreen();
            screen.touchDown((int) x, (int) y, 0, 0);
            screen.touchUp((int) x, (int) y, 0, 0);
        });
    }

    static void tap(Actor actor) throws Exception {
        run(() -> { }); // a frame in between lays out what changed
        run(() -> {
            // scrolls it into view, as a user would
            for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ScrollPane) {
                    ScrollPane pane = (ScrollPane) parent;
                    Vector2 p = actor.localToAscendantCoordinates(pane.getActor(), new Vector2());
                    pane.scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight());
                    pane.updateVisualScroll();
                }
            }
        });
        Vector2 p = call(() -> {
            Stage stage = actor.getStage();
            return stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        });
        tapAt(p.x, p.y);
    }

    /** The dialog's confirm button, lower left. */
    static void ok() throws Exception {
        tapAt(GuiGlobalConst.Sizes.lcw() / 2, Gdx.graphics.getHeight() - GuiGlobalConst.Sizes.lch() / 2);
    }

    /** The dialog's cancel button, lower right. */
    static void back() throws Exception {
        tapAt(Gdx.graphics.getWidth() - GuiGlobalConst.Sizes.lcw() / 2, Gdx.graphics.getHeight() - GuiGlobalConst.Sizes.lch() / 2);
    }

    /** The visible button or label on the screen showing the text, or null. */
    static Actor find(String text) throws Exception {
        return call(() -> shown(text));
    }

    static TextButton button(String key) throws Exception {
        return (TextButton) find(Lang.getText(key));
    }

    /** As find, on the render thread (inside await). */
    static Actor shown(String text) {
        return first(((ZetScreen) app.getScreen()).getRoot(), actor -> actor instanceof TextButton
                && ((TextButton) actor).getText().toString().equals(text)
                || actor instanceof Label && ((Label) actor).getText().toString().equals(text));
    }

    /** The first visible actor on the screen that passes the test, or null. */
    static Actor first(Predicate<Actor> test) throws Exception {
        return call(() -> first(((ZetScreen) app.getScreen()).getRoot(), test));
    }

    private static Actor first(Group group, Predicate<Actor> test) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (test.test(actor)) return actor;
            if (actor instanceof Group) {
                Actor found = first((Group) actor, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the scene2d text field as the keyboard does. */
    static void type(Actor field, String text) throws Exception {
        tap(field);
        run(() -> {
            for (char c : text.toCharArray()) ((ZetScreen) app.getScreen()).keyTyped(c);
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
