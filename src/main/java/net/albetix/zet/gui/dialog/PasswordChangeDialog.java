/*
 * Lets the player change the account password using three masked fields for the current password,
 * the new one and its repeat. show empties all three fields. confirm checks the new password
 * locally, then sends the current and new passwords to the server through network(). The result
 * comes back through the owner screen's loading, dialog-closing and notification methods, and
 * update keeps the dialog near the top centre of the owner.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.network.Packet;

public class PasswordChangeDialog extends ZetDialog<ZetScreen> {

    private final TextField inputCurrentPassword, inputNewPassword, inputConfirmPassword;

    public PasswordChangeDialog(ZetScreen owner) {
        super(owner);
        pad(ts / 4F);
        positionFixed = true;
        // Confirm does not close the dialog by itself, so a failed check or a failed request
        // leaves the typed values in place; only the success callback closes it.
        closingOnConfirm = false;
        Label labelTitle = new Label(Lang.getText("L_CHANGE_PASSWORD"), getSkin());
        labelTitle.setAlignment(Align.center);
        add(labelTitle).width(ts * 6F).padBottom(ts / 8F).row();
        inputCurrentPassword = new TextField("", getSkin());
        inputCurrentPassword.setMessageText(Lang.getText("L_PASSWORD_CURRENT"));
        inputCurrentPassword.setPasswordMode(true);
        inputCurrentPassword.setPasswordCharacter('*');
        inputCurrentPassword.setMaxLength(24);
        add(inputCurrentPassword).size(ts * 6F, ts / 3F * 2F).row();
        inputNewPassword = new TextField("", getSkin());
        inputNewPassword.setMessageText(Lang.getText("L_PASSWORD_NEW"));
        inputNewPassword.setPasswordMode(true);
        inputNewPassword.setPasswordCharacter('*');
        inputNewPassword.setMaxLength(24);
        add(inputNewPassword).size(ts * 6F, ts / 3F * 2F).padTop(ts / 4F).row();
        inputConfirmPassword = new TextField("", getSkin());
        inputConfirmPassword.setMessageText(Lang.getText("L_PASSWORD_CONFIRM"));
        inputConfirmPassword.setPasswordMode(true);
        inputConfirmPassword.setPasswordCharacter('*');
        inputConfirmPassword.setMaxLength(24);
        add(inputConfirmPassword).size(ts * 6F, ts / 3F * 2F).padTop(ts / 4F).row();
        // pack sizes the dialog to its rows, and update relies on that size through getWidth and
        // getHeight.
        pack();
    }

    /**
     * Nothing to undo here, because show clears the fields the next time the dialog is shown.
     */
    @Override
    protected void cancel() {

    }

    @Override
    public void confirm() {
        String currentPassword = inputCurrentPassword.getText();
        String newPassword = inputNewPassword.getText();
        // Only the new password is matched against the format pattern. The current password is
        // sent as typed, so only the server judges it.
        if (!GuiGlobalConst.PATTERN_PASSWORD.matcher(newPassword).matches()) {
            owner.showNotification(false,
                    Lang.getText("M_INFO_INVALID_PASSWORD"), Lang.getText("M_HINT_PASSWORD_FORMAT"));
            return;
        }
        // This runs after the format check, so a badly formed new password reports the format hint
        // even if the repeat also differs.
        if (!newPassword.equals(inputConfirmPassword.getText())) {
            owner.showNotification(false, Lang.getText("M_INFO_PASSWORD_CONFIRM_MISMATCH"));
            return;
        }
        // Each callback below calls stopLoading, so the loading state ends on both success and
        // failure.
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiAccountChangePassword(currentPassword, newPassword)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        owner.closeCurrentDialog();
                        owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
                    }

                    @Override
                    public void onFail(int message) {
                        owner.stopLoading();
                        // An empty AppendableMap is passed as the extra data for the network
                        // error.
                        owner.onNetworkError(message, new AppendableMap());
                    }
                });
    }

    @Override
    public void update() {
        // Centres the dialog horizontally and keeps a ts/4 gap from the owner's top edge; for
        // example, an owner 1000 wide and a dialog 400 wide give x = 300.
        setPosition((owner.getWidth() - getWidth()) / 2F, owner.getHeight() - getHeight() - ts / 4F);
    }

    @Override
    public void show() {
        // Values typed earlier are cleared so that passwords do not remain between showings.
        inputCurrentPassword.setText("");
        inputNewPassword.setText("");
        inputConfirmPassword.setText("");
    }

}
