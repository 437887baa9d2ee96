/*
 * Dialog that runs one of two email-code flows, chosen by Type: verifying an account, or resetting
 * the password for the email given at construction. The send button requests a code, and confirm
 * submits the entered code. In PASSWORD mode, confirm also submits the new password. show builds
 * the layout for the chosen type. Each network call is wrapped in the owner's startLoading and
 * stopLoading. Failures go to the owner's onNetworkError and leave the dialog open, and only a
 * successful confirm closes it.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.network.Packet;

public class VerificationDialog extends ZetDialog<ZetScreen> {

    public enum Type {
        ACCOUNT, PASSWORD
    }

    private final Type type;

    private final String email;

    private final TextField inputCode;

    private final TextButton buttonSendCode;

    private final TextField inputNewPassword;

    private final TextField inputConfirmPassword;

    public VerificationDialog(ZetScreen owner, Type type, String email) {
        super(owner);
        pad(ts / 4f);
        // Turned off so confirming does not close the dialog by itself; each confirm path below
        // closes it through closeCurrentDialog only after the server reports success.
        closingOnConfirm = false;

        this.type = type;
        // Only the PASSWORD flow reads the email, in sendCodePassword and confirmPassword; the
        // ACCOUNT requests send no email.
        this.email = email;

        // Shared by both layouts, so the code typed in either mode is read the same way in
        // confirm.
        inputCode = new TextField("", skin());
        inputCode.setMessageText(Lang.getText("L_VERIFICATION_CODE"));

        buttonSendCode = new TextButton(Lang.getText("L_SEND_ME_CODE"), skin());
        buttonSendCode.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sendCode();
            }
        });

        inputNewPassword = new TextField("", skin());
        inputNewPassword.setMessageText(Lang.getText("L_PASSWORD_NEW"));
        inputNewPassword.setPasswordMode(true);
        inputNewPassword.setPasswordCharacter('*');
        // Both password fields cap input at 24 characters, so the PATTERN_PASSWORD check in
        // confirmPassword always sees text of at most that length.
        inputNewPassword.setMaxLength(24);

        inputConfirmPassword = new TextField("", skin());
        inputConfirmPassword.setMessageText(Lang.getText("L_PASSWORD_CONFIRM"));
        inputConfirmPassword.setPasswordMode(true);
        inputConfirmPassword.setPasswordCharacter('*');
        inputConfirmPassword.setMaxLength(24);
    }

    /**
     * Sends only the code. On failure the dialog stays open with the entered code so the user can
     * retry.
     */
    private void confirmAccount(String code) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiAccountVerify(code).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                owner.closeCurrentDialog();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Checks locally before any request: first the pattern, then equality with the confirmation
     * field. Either failure shows a notice and returns before the loading indicator starts.
     */
    private void confirmPassword(String code) {
        String newPassword = inputNewPassword.getText();
        if (!GuiGlobalConst.PATTERN_PASSWORD.matcher(newPassword).matches()) {
            owner.showNotification(false, Lang.getText("M_INFO_INVALID_PASSWORD"), Lang.getText("M_HINT_PASSWORD_FORMAT"));
            return;
        }
        if (!newPassword.equals(inputConfirmPassword.getText())) {
            owner.showNotification(false, Lang.getText("M_INFO_PASSWORD_CONFIRM_MISMATCH"));
            return;
        }
        owner.startLoading(Lang.getText("L_CONNECTING"));
        // The reset request carries the stored email, the new password and the trimmed code.
        network().apiAccountResetPassword(email, newPassword, code).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                owner.closeCurrentDialog();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Routes the send button to the request that matches the dialog's type.
     */
    private void sendCode() {
        switch (type) {
            case ACCOUNT -> sendCodeAccount();
            case PASSWORD -> sendCodePassword();
        }
    }

    /**
     * Unlike the confirm paths, success here does not close the dialog, so the user can type the
     * emailed code into the same fields.
     */
    private void sendCodeAccount() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiAccountSendVerification().make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"), Lang.getText("M_HINT_EMAIL_SENT"));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Requests a reset code for the stored email and, like sendCodeAccount, keeps the dialog open
     * on success.
     */
    private void sendCodePassword() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiAccountForgetPassword(email).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"), Lang.getText("M_HINT_EMAIL_SENT"));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    @Override
    protected void confirm() {
        // Trimmed so a code of only spaces counts as empty; an empty code returns silently with no
        // notice and no request.
        String code = inputCode.getText().trim();
        if (code.length() == 0) {
            return;
        }
        switch (type) {
            case ACCOUNT -> confirmAccount(code);
            case PASSWORD -> confirmPassword(code);
        }
    }

    @Override
    protected void cancel() {
    }

    @Override
    protected void show() {
        // Clears earlier cells so that calling show again does not stack a second set of widgets.
        clear();
        switch (type) {
            case ACCOUNT -> {
                // Each cell is six ts wide and two thirds of ts tall; for example ts = 60 gives
                // 360 by 40 cells, with padTop(ts / 4) leaving 15 between rows.
                add(inputCode).size(ts * 6, ts / 3f * 2).row();
                add(buttonSendCode).size(ts * 6, ts / 3f * 2).padTop(ts / 4f).row();
            }
            case PASSWORD -> {
                add(inputNewPassword).size(ts * 6, ts / 3f * 2).row();
                add(inputConfirmPassword).size(ts * 6, ts / 3f * 2).padTop(ts / 4f).row();
                add(inputCode).size(ts * 6, ts / 3f * 2).padTop(ts / 4f).row();
                add(buttonSendCode).size(ts * 6, ts / 3f * 2).padTop(ts / 4f).row();
            }
        }
        // Sizes the dialog to fit the rows just added.
        pack();
    }

    @Override
    protected void update() {
    }
}
