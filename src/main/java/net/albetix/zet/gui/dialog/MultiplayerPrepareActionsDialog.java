/*
 * Shows a fixed menu of three actions for the multiplayer preparation screen: send message, invite
 * and leave. The table is built and packed once in the constructor, so nothing is rebuilt when the
 * dialog is shown again. Each click first closes the owner's current dialog and then calls the
 * owner's matching handler.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MultiplayerPrepareScreen;

public class MultiplayerPrepareActionsDialog extends ZetDialog<MultiplayerPrepareScreen> {

    public MultiplayerPrepareActionsDialog(MultiplayerPrepareScreen owner) {
        super(owner);
        pad(ts / 4.0F);

        TextButton buttonSendMessage = new TextButton(Lang.getText("L_SEND_MESSAGE"), skin());
        buttonSendMessage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onSendMessage();
            }
        });
        // All three buttons share a cell of 4 ts by two thirds of ts. The rows after the first get
        // ts / 4 of top padding to space them apart.
        add(buttonSendMessage).size(ts * 4.0F, ts / 3.0F * 2.0F).row();

        TextButton buttonInvite = new TextButton(Lang.getText("L_INVITE"), skin());
        buttonInvite.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onInvite();
            }
        });
        add(buttonInvite).size(ts * 4.0F, ts / 3.0F * 2.0F).padTop(ts / 4.0F).row();

        TextButton buttonLeave = new TextButton(Lang.getText("L_LEAVE"), skin());
        buttonLeave.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onLeave();
            }
        });
        add(buttonLeave).size(ts * 4.0F, ts / 3.0F * 2.0F).padTop(ts / 4.0F).row();

        // Packing here sizes the dialog once, because its content never changes afterwards.
        pack();
    }

    @Override
    protected void update() {
        // Hides the owner's confirm button, because the menu acts only through its own buttons.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void cancel() {
    }

    @Override
    protected void confirm() {
    }

    @Override
    protected void show() {
    }

}
