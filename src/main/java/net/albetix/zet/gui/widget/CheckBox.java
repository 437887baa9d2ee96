/*
 * Builds a checkbox from a small CircleButton with a label beside it. The checked state lives in
 * the button's iconVisible flag, so the check icon shows exactly when the box is checked. A click
 * on either the button or the label toggles the state and then passes the new value to the
 * listener.
 */
package net.albetix.zet.gui.widget;

import static net.albetix.zet.gui.ZetApplication.ts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.ZetApplication;

public class CheckBox extends Table {

    public interface Listener {

        void clicked(boolean checked);

    }

    /**
     * Cell sizes scale with ts: with ts of 24 the button cell is 20 by 21.
     */
    private final float button_width = ts * 20 / 24f;

    private final float button_height = ts * 21 / 24f;

    private final CircleButton button_check;

    private final Label label_text;

    private Listener listener;

    public CheckBox(ZetApplication application, String text) {
        super(application.assets.skin);
        // One listener is shared by the button and the label, so a click on either one toggles the
        // box.
        ClickListener click_listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setChecked(!isChecked());
                if (listener != null) {
                    listener.clicked(isChecked());
                }
            }
        };
        button_check = new CircleButton(application, CircleButton.Type.SMALL, application.assets.iconsSystem[0]);
        button_check.addListener(click_listener);
        button_check.iconVisible = false;
        add(button_check).size(button_width, button_height);
        label_text = new Label(text, application.assets.skin);
        label_text.addListener(click_listener);
        // This initial label width of 2 ts lasts only until the first size change rebuilds the
        // cells.
        add(label_text).size(2 * ts, button_height).padLeft(ts / 4f);
    }

    public boolean isChecked() {
        return button_check.iconVisible;
    }

    /**
     * Changes only the shown state; the listener is not called.
     */
    public void setChecked(boolean checked) {
        button_check.iconVisible = checked;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setWrap(boolean wrap) {
        label_text.setWrap(wrap);
    }

    /**
     * Rebuilds both cells so the label takes the width left after the button and padding. With ts
     * of 24, a 200-wide box gives the label 200 - 20 - 6 = 174.
     */
    @Override
    protected void sizeChanged() {
        clear();
        add(button_check).size(button_width, button_height);
        add(label_text).size(getWidth() - button_width - ts / 4f, button_height).padLeft(ts / 4f);
    }
}
