/*
 * Single-line text entry dialog that hands its text to an Input.TextInputListener at most once.
 * Callers set the listener, length limit, hint and filter, and show() empties the field. Enter or
 * Return closes the dialog and confirms, while cancel() reports cancellation.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;

public class InputDialog extends ZetDialog<ZetScreen> {

    private Input.TextInputListener listener;
    private final TextField input;

    public InputDialog(ZetScreen screen) {
        super(screen);
        this.pad(ts / 4f);
        this.positionFixed = true;

        input = new TextField("", getSkin());
        input.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Either line-ending character counts as submit; the dialog is closed before the
                // text is delivered.
                if (c == '\r' || c == '\n') {
                    owner.closeCurrentDialog();
                    confirm();
                }
            }
        });
        add(input).size(ts * 9, ts / 3f * 2);

        this.pack();
    }

    public void setListener(Input.TextInputListener listener) {
        this.listener = listener;
    }

    public void setMaxCharacters(int length) {
        input.setMaxLength(length);
    }

    public void setMessage(String message) {
        input.setMessageText(message);
    }

    public void setTextFilter(TextField.TextFieldFilter filter) {
        input.setTextFieldFilter(filter);
    }

    @Override
    public void update() {
        // The dialog is centered horizontally and sits ts/4 below the owner's top edge, e.g. an
        // 800x480 owner, a 300x60 dialog and ts 48 give x 250, y 408.
        setPosition((owner.getWidth() - getWidth()) / 2f, owner.getHeight() - getHeight() - ts / 4f);
    }

    @Override
    public void cancel() {
        if (listener != null) {
            listener.canceled();
        }
    }

    @Override
    public void confirm() {
        if (listener != null) {
            listener.input(input.getText());
            // Clearing the listener makes any later confirm a no-op, so each setListener call
            // delivers text once.
            listener = null;
        }
    }

    @Override
    public void show() {
        input.setText("");
    }

}
