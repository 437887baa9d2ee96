/*
 * Action bar with a large confirm button, a large return button and a centered label between them.
 * The constructor only creates the widgets and attaches any listeners that are not null.
 * initialize must be called to place them; it clears and rebuilds the row, so running it again
 * picks up the current handedness preference.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.ZetApplication;

public class ScreenActionPane extends Table {

    private final ZetApplication context;

    public final CircleButton buttonReturn;
    public final CircleButton buttonConfirm;
    public final Label label;

    public ScreenActionPane(ZetApplication context, ClickListener confirm_listener, ClickListener return_listener) {
        // The default icons are the first two system icons: index 0 for confirm and index 1 for
        // return.
        this(context, context.assets.iconsSystem[0], confirm_listener, context.assets.iconsSystem[1], return_listener);
    }

    public ScreenActionPane(ZetApplication context,
                            TextureRegion confirm_icon, ClickListener confirm_listener,
                            TextureRegion return_icon, ClickListener return_listener) {
        super(context.assets.skin);
        buttonConfirm = new CircleButton(context, CircleButton.Type.LARGE, confirm_icon);
        if (confirm_listener != null) {
            buttonConfirm.addListener(confirm_listener);
        }
        buttonReturn = new CircleButton(context, CircleButton.Type.LARGE, return_icon);
        if (return_listener != null) {
            buttonReturn.addListener(return_listener);
        }
        label = new Label("", getSkin());
        label.setAlignment(Align.center);
        this.context = context;
    }

    public void initialize() {
        clear();
        boolean left_hand = context.preferences.isLeftHand();
        // Buttons are 32 by 33 units against a 24-unit tile, scaled to ts.
        float button_width = ZetApplication.ts * 32 / 24f;
        float button_height = ZetApplication.ts * 33 / 24f;
        // Left-handed players get return on the left and confirm on the right; otherwise the order
        // is mirrored.
        if (left_hand) {
            add(buttonReturn).size(button_width, button_height);
        } else {
            add(buttonConfirm).size(button_width, button_height);
        }
        // The label takes the remaining world width. With world width 480 and ts 48, each button
        // is 64 wide, leaving 352 minus the table's horizontal padding.
        add(label).width(context.viewport.getWorldWidth() - 2 * button_width - getPadLeft() - getPadRight());
        if (left_hand) {
            add(buttonConfirm).size(button_width, button_height);
        } else {
            add(buttonReturn).size(button_width, button_height);
        }
        pack();
    }

}
