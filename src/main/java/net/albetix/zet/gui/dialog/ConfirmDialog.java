/*
 * Asks the user to confirm with one or more wrapped, centered messages and runs an optional
 * callback on confirm or on cancel, both set through the chaining setters.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.Callback;

public class ConfirmDialog extends ZetDialog<ZetScreen> {

    /**
     * Computed once from the viewport width at construction, so later viewport changes do not
     * affect it.
     */
    private final float widthMessage;

    private Callback callbackCancel;
    private Callback callbackConfirm;

    public ConfirmDialog(ZetScreen owner) {
        super(owner);
        padTop(ts / 2f);
        padBottom(ts / 2f);
        padLeft(ts * 2f);
        padRight(ts * 2f);
        usingSideBorder = false;
        widthMessage = context.viewport.getWorldWidth() - ts * 2f;
    }

    public ConfirmDialog setCancelAction(Callback callback) {
        this.callbackCancel = callback;
        return this;
    }

    public ConfirmDialog setConfirmAction(Callback callback) {
        this.callbackConfirm = callback;
        return this;
    }

    public ConfirmDialog setMessages(String... messages) {
        // Existing labels are removed, so each call replaces the previous messages; every label
        // after the first gets a small top gap.
        clear();

        boolean first = true;
        for (String message : messages) {
            Label label = new Label(message, skin());
            label.setAlignment(Align.center);
            label.setWrap(true);

            if (first) {
                add(label).width(widthMessage).row();
                first = false;
            } else {
                add(label).width(widthMessage).padTop(ts / 8f).row();
            }
        }
        pack();
        return this;
    }

    @Override
    public void confirm() {
        if (callbackConfirm != null) callbackConfirm.call();
    }

    @Override
    public void cancel() {
        if (callbackCancel != null) callbackCancel.call();
    }

    @Override
    public void show() {
        // Both callbacks are cleared whenever the dialog is shown, so actions set before show()
        // are dropped and a reused dialog never runs an earlier caller's action.
        callbackCancel = null;
        callbackConfirm = null;
    }

    @Override
    public void update() {

    }
}
