/*
 * Shows a login and registration dialog near the top of the owner screen, with two tabs that share
 * one set of text fields. The constructor builds the fields and the forgot-password button once;
 * each tab's layout places the fields it needs, and each tab's show fills or clears them and then
 * re-packs and re-centres the dialog. Confirm picks login or register from the current tab id.
 * Both show a loading indicator, call the network API and, on success, close the dialog. Login
 * then runs the completion callback, reloads the context, or opens a verification dialog;
 * registration always opens a verification dialog.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.LabelButton;
import net.albetix.zet.gui.widget.TabbedPane;
import net.albetix.zet.shared.network.Packet;

public class AuthenticationDialog extends ZetDialog<MainScreen> {

    /**
     * These ids are passed to the tab constructors and compared in confirm and show, so each must
     * stay equal to its tab's id and the two must differ.
     */
    private final int ID_LOGIN = 0;
    private final int ID_REGISTER = 1;

    /**
     * Every input gets this width; with ts at 64 it is 64 * 4 + 32 = 288.
     */
    private final float widthInput = ts * 4 + ts / 2;

    private final TabbedPane tpAuth;

    /**
     * The same field objects are placed in both tabs, so switching tabs overwrites their contents:
     * the login tab refills email and password from preferences, and the register tab clears all
     * four.
     */
    private final TextField inputEmail, inputUsername, inputPassword, inputPasswordConfirm;
    private final LabelButton buttonForgetPassword;

    private final Callback callbackComplete;

    public AuthenticationDialog(MainScreen owner, Callback callbackComplete) {
        super(owner);
        positionFixed = true;
        backgroundVisible = false;
        // The success handlers call closeCurrentDialog themselves, so a failed login or
        // registration leaves the dialog open with the entered text.
        closingOnConfirm = false;

        this.tpAuth = new TabbedPane(context, -1, -1);
        tpAuth.setPosition(0, 0);
        add(tpAuth);

        inputEmail = new TextField("", getSkin());
        inputEmail.setMessageText(Lang.getText("L_EMAIL"));

        inputUsername = new TextField("", getSkin());
        inputUsername.setMessageText(Lang.getText("L_USERNAME"));
        inputUsername.setTextFieldFilter(GuiGlobalConst.FILTER_USERNAME);
        // Registration also checks the username and password against patterns; these length limits
        // only stop longer typing.
        inputUsername.setMaxLength(16);

        inputPassword = new TextField("", getSkin());
        inputPassword.setMessageText(Lang.getText("L_PASSWORD"));
        inputPassword.setPasswordMode(true);
        inputPassword.setPasswordCharacter('*');
        inputPassword.setMaxLength(24);

        inputPasswordConfirm = new TextField("", getSkin());
        inputPasswordConfirm.setMessageText(Lang.getText("L_PASSWORD_CONFIRM"));
        inputPasswordConfirm.setPasswordMode(true);
        inputPasswordConfirm.setPasswordCharacter('*');
        inputPasswordConfirm.setMaxLength(24);

        buttonForgetPassword = new LabelButton(context, Lang.getText("L_FORGOT_PASSWORD"));
        buttonForgetPassword.setColor(0.6328125F, 0.83984375F, 0.95703125F, 1.0F);
        buttonForgetPassword.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                resetPassword();
            }
        });
        buttonForgetPassword.setAlignment(Align.right);

        tpAuth.addTab(new LoginTab());
        tpAuth.addTab(new RegisterTab());

        this.callbackComplete = callbackComplete;
    }

    /**
     * Unlike register, login sends the fields without local checks. The texts are read into finals
     * first so the async handlers use the values that were actually sent.
     */
    private void login() {
        final String email = inputEmail.getText();
        final String password = inputPassword.getText();

        owner.startLoading(Lang.getText("L_CONNECTING"));

        network().apiAccountLogin(email, password).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet response) {
                owner.stopLoading();
                owner.closeCurrentDialog();
                // A missing "v" flag counts as unverified, so the user is sent to account
                // verification rather than logged in.
                boolean accountVerified = response.getBoolean("v", false);
                if (accountVerified) {
                    // A workspace directory that lists as null or empty leads to the completion
                    // callback; any existing files trigger a full context reload instead.
                    FileHandle[] files = files().getWorkspaceDir().list();
                    if (files == null || files.length == 0) {
                        if (callbackComplete != null) {
                            callbackComplete.call();
                        }
                    } else {
                        context.reload();
                    }
                } else {
                    owner.showDialog(new VerificationDialog(owner, VerificationDialog.Type.ACCOUNT, email));
                }
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                // The email is passed along so the error handler can include it in its message.
                owner.onNetworkError(errorCode, new AppendableMap().append("email", email));
            }
        });
    }

    /**
     * The checks run in order (email, username, password, then confirmation match), and the first
     * one that fails shows a notification and returns before any network call.
     */
    private void register() {
        final String email = inputEmail.getText();
        final String username = inputUsername.getText();
        final String password = inputPassword.getText();

        if (!GuiGlobalConst.PATTERN_EMAIL.matcher(email).matches()) {
            owner.showNotification(false, Lang.getText("M_INFO_INVALID_EMAIL"));
            return;
        }

        if (!GuiGlobalConst.PATTERN_USERNAME.matcher(username).matches()) {
            owner.showNotification(false, Lang.getText("M_INFO_INVALID_USERNAME"),
                    Lang.getText("M_HINT_USERNAME_FORMAT"));
            return;
        }

        if (!GuiGlobalConst.PATTERN_PASSWORD.matcher(password).matches()) {
            owner.showNotification(false, Lang.getText("M_INFO_INVALID_PASSWORD"),
                    Lang.getText("M_HINT_PASSWORD_FORMAT"));
            return;
        }

        if (!password.equals(inputPasswordConfirm.getText())) {
            owner.showNotification(false, Lang.getText("M_INFO_PASSWORD_CONFIRM_MISMATCH"));
            return;
        }

        owner.startLoading(Lang.getText("L_CONNECTING"));

        network().apiAccountRegister(email, username, password)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet response) {
                        owner.stopLoading();
                        owner.closeCurrentDialog();
                        // A successful registration always continues to account verification for
                        // the email that was registered.
                        owner.showDialog(new VerificationDialog(owner, VerificationDialog.Type.ACCOUNT, email));
                    }

                    @Override
                    public void onFail(int errorCode) {
                        owner.stopLoading();
                        owner.onNetworkError(errorCode, new AppendableMap()
                                .append("email", email)
                                .append("username", username));
                    }
                });
    }

    /**
     * Whatever is in the email field, even an empty string, is handed to the password verification
     * dialog unchecked.
     */
    private void resetPassword() {
        String targetEmail = inputEmail.getText();
        owner.showDialog(new VerificationDialog(owner, VerificationDialog.Type.PASSWORD, targetEmail));
    }

    private void updatePosition() {
        // Packing first makes getWidth and getHeight reflect the current tab's layout. The dialog
        // is then centred horizontally with its top edge ts / 8 below the owner's top; for
        // example, an owner width of 800 and a dialog width of 600 give x = 100.
        pack();
        setPosition((owner.getWidth() - getWidth()) / 2, owner.getHeight() - getHeight() - ts / 8);
    }

    /**
     * Cancelling does nothing, so the dialog closes only after a successful login or registration.
     */
    @Override
    protected void cancel() {
        // do nothing here
    }

    @Override
    public void confirm() {
        // The two ids differ, so at most one of the branches below runs.
        final int currentTabID = tpAuth.getCurrentTab().getID();

        if (currentTabID == ID_LOGIN) {
            login();
        }

        if (currentTabID == ID_REGISTER) {
            register();
        }
    }

    @Override
    public void show() {
        // Each time the dialog is shown it starts on the login tab, which reloads the saved
        // credentials.
        tpAuth.select(ID_LOGIN);
    }

    @Override
    public void update() {

    }

    private class LoginTab extends TabbedPane.Tab {

        LoginTab() {
            super(ID_LOGIN, Lang.getText("L_LOGIN"));
        }

        @Override
        public void layout(float tpWidth, float tpHeight) {
            // Two columns: email and password on the first row, then a filler label and the
            // forgot-password button on the second.
            pad(ts / 4);
            add(inputEmail).size(widthInput, ts / 3 * 2).padBottom(ts / 8);
            add(inputPassword).size(widthInput, ts / 3 * 2).padBottom(ts / 8).padLeft(ts / 4).row();
            // The empty label fills the first column so the forgot-password button lines up under
            // the password field.
            add(new Label("", skin())).width(widthInput);
            add(buttonForgetPassword).width(widthInput).padLeft(ts / 4);
        }

        @Override
        public void show() {
            // Stored credentials may be null; they are replaced with empty strings before being
            // set.
            String email = preferences().getEmail();
            String password = preferences().getPassword();
            inputEmail.setText(email == null ? "" : email);
            inputPassword.setText(password == null ? "" : password);
            updatePosition();
        }
    }

    private class RegisterTab extends TabbedPane.Tab {

        RegisterTab() {
            super(ID_REGISTER, Lang.getText("L_REGISTER"));
        }

        @Override
        public void layout(float tpWidth, float tpHeight) {
            // The grid is two by two: email and username, then password and confirmation.
            pad(ts / 4);

            add(inputEmail).size(widthInput, ts / 3 * 2).padBottom(ts / 4);
            add(inputUsername).size(widthInput, ts / 3 * 2).padBottom(ts / 4).padLeft(ts / 4).row();
            add(inputPassword).size(widthInput, ts / 3 * 2);
            add(inputPasswordConfirm).size(widthInput, ts / 3 * 2).padLeft(ts / 4);
        }

        @Override
        public void show() {
            // Clearing the email and password also wipes anything the login tab had prefilled,
            // because the fields are shared.
            inputEmail.setText("");
            inputUsername.setText("");
            inputPassword.setText("");
            inputPasswordConfirm.setText("");
            updatePosition();
        }
    }
}
