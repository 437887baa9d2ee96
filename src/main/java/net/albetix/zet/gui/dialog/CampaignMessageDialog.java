package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import net.albetix.zet.engine.stage.DialogMessage;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.util.GuiUtility;

/**
 * Shows the engine's current campaign message, a portrait and its text, across the screen.
 * Confirm goes to the next message; after the last it closes and lets the game go on. It is
 * hidden while closed, since GameScreen checks isVisible to tell whether it is open.
 */
public class CampaignMessageDialog extends ZetDialog<GameScreen> {

    private final Image imagePortrait;
    private final Label labelMessage;

    public CampaignMessageDialog(GameScreen owner) {
        super(owner);
        usingSideBorder = false;
        closingOnConfirm = false;
        setVisible(false);
        pad(ts / 4);
        imagePortrait = new Image();
        imagePortrait.setScaling(Scaling.fit);
        add(imagePortrait).size(ts * 2, ts * 2).top();
        labelMessage = new Label("", getSkin());
        labelMessage.setWrap(true);
        labelMessage.setAlignment(Align.topLeft);
        add(labelMessage).width(context.viewport.getWorldWidth() - ts * 2 - ts * 3 / 4).padLeft(ts / 4).top();
    }

    @Override
    public void show() {
        setVisible(true);
        DialogMessage message = zet().app.getCurrentDialogMessage();
        if (message != null) {
            imagePortrait.setDrawable(GuiUtility.toDrawable(assets().portraits[message.portrait]));
            labelMessage.setText(Lang.getText(message.key));
            pack();
            owner.updateCurrentDialogPosition();
        }
    }

    @Override
    protected void update() {
        owner.setDialogCancelButtonVisible(false);
    }

    @Override
    protected void confirm() {
        zet().app.nextMessage();
        if (zet().app.isMessaging()) {
            show();
        } else {
            owner.closeCurrentDialog();
            setVisible(false);
            owner.onProcessingFinished();
        }
    }

    @Override
    protected void cancel() {
        setVisible(false);
    }

}
