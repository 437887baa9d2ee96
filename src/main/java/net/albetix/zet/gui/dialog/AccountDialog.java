/*
 * Shows one account's profile, with its username and join date above a column of action buttons.
 * Which buttons appear depends on whether the viewer is logged in, is viewing their own account,
 * is in admin mode or has the debug flag set. The public account field must be set before show()
 * and update() run, since both dereference it. show() rebuilds the layout from scratch, while
 * update() recolors the username and relabels the friend and ban buttons from the account's flags.
 * Each action either opens another dialog or sends a network request between startLoading and
 * stopLoading, and the ban and friend-delete handlers change the local account flags and call
 * update() on success so the view matches without refetching.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Objects;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.Account;
import net.albetix.zet.shared.network.Packet;

public class AccountDialog extends ZetDialog<ZetScreen> {

    /**
     * Account being displayed; the ban, friend and message handlers read its id and name, and its
     * forbidden and friend flags are changed in place after a successful ban or friend deletion.
     */
    public Account account;

    /**
     * Receives the text typed into the command prompt opened by onCommand(). The command is sent
     * from a Runnable handed to context.postSync rather than directly inside this callback, and
     * cancelling sends nothing.
     */
    private final Input.TextInputListener commandInputListener = new Input.TextInputListener() {
        @Override
        public void input(final String text) {
            context.postSync(new Runnable() {
                @Override
                public void run() {
                    sendServerCommand(text);
                }
            });
        }

        @Override
        public void canceled() {
            //do nothing
        }
    };

    /**
     * Runs only after the user confirms the logout prompt. The user id and active translation are
     * read before logout() so the comparison uses values from the session being ended. If the
     * active translation's uid equals that user id, the whole application is reloaded; otherwise,
     * including when no translation is active, all dialogs are closed and the main screen is
     * shown.
     */
    private final Callback callback_logout_confirm = new Callback() {

        @Override
        public void call() {
            String userId = preferences().getUID();
            ZetModIndex activeTranslation = preferences().getActiveTranslation();
            network().logout();
            if (activeTranslation != null && Objects.equals(userId, activeTranslation.uid)) {
                //the current translation belongs to the logout account
                //reload application
                context.reload();
            } else {
                owner.closeAllDialogs();
                context.gotoMainScreen(false);
            }
        }

    };

    /**
     * Widgets are built once in the constructor and re-added to the table by show(); the friend
     * and ban buttons start with empty text and get their labels from update().
     */
    private final Label labelUsername;
    private final Label labelMemberSince;
    private final Label labelJoinDate;
    private final TextButton buttonChangePassword;
    private final TextButton buttonLogout;
    private final TextButton buttonFriends;
    private final TextButton buttonFriend;
    private final TextButton buttonMessage;
    private final TextButton buttonBan;
    private final TextButton buttonCommand;

    public AccountDialog(ZetScreen screen) {
        super(screen);
        pad(ts / 4);
        //add labels
        labelUsername = new Label("", skin());
        labelUsername.setAlignment(Align.center);
        labelMemberSince = new Label(Lang.getText("L_MEMBER_SINCE"), skin());
        labelMemberSince.setAlignment(Align.center);
        labelJoinDate = new Label("", skin());
        labelJoinDate.setAlignment(Align.center);
        //add buttons
        buttonChangePassword = new TextButton(Lang.getText("L_CHANGE_PASSWORD"), skin());
        buttonChangePassword.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                changePassword();
            }
        });
        buttonLogout = new TextButton(Lang.getText("L_LOGOUT"), skin());
        buttonLogout.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onLogout();
            }
        });
        buttonFriends = new TextButton(Lang.getText("L_FRIENDS"), skin());
        buttonFriends.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFriends();
            }
        });
        buttonFriend = new TextButton("", skin());
        buttonFriend.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFriend();
            }
        });
        buttonMessage = new TextButton(Lang.getText("L_SEND_MESSAGE"), skin());
        buttonMessage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onMessage();
            }
        });
        buttonBan = new TextButton("", skin());
        buttonBan.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBan();
            }
        });
        // Its label is a literal rather than a Lang key, and show() adds it only when
        // context.args.debug is set.
        buttonCommand = new TextButton("[Command]", skin());
        buttonCommand.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onCommand();
            }
        });
    }

    private void changePassword() {
        owner.showDialog(new PasswordChangeDialog(owner));
    }

    private void onBan() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        // Requests the opposite of the current forbidden flag. Only on success is the local flag
        // flipped and update() called, so for an account that is not banned the request asks for a
        // ban, after which the name turns light gray and the button reads [UN-BAN]. On failure the
        // flag stays as it was.
        network().apiAccountBan(account.id, !account.forbidden).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet response) {
                owner.stopLoading();
                account.forbidden = !account.forbidden;
                update();
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Branches on the local friend flag: a current friend goes through a confirmation before
     * deletion, while anyone else gets a friend request sent at once with no confirmation.
     */
    private void onFriend() {
        if (account.friend) {
            onFriendDelete();
        } else {
            onFriendRequest();
        }
    }

    private void onFriendDelete() {
        owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", account.username))
                .setConfirmAction(new Callback() {
                    @Override
                    public void call() {
                        onFriendDeleteConfirm();
                    }
                });
    }

    private void onFriendDeleteConfirm() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiFriendDelete(account.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet response) {
                owner.stopLoading();
                // Clears the local flag so that update() relabels the button to add-friend without
                // reloading the account.
                account.friend = false;
                update();
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    private void onFriendRequest() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        // Success only shows a notification and leaves account.friend unchanged, so the button
        // still offers add-friend afterwards.
        network().apiFriendRequest(account.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet obj) {
                owner.stopLoading();
                owner.showNotification(false, Lang.getText("M_INFO_FRIEND_REQUEST_SENT", account.username));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    private void onFriends() {
        // This dialog is closed before the friends list opens in FRIENDS mode.
        owner.closeCurrentDialog();
        owner.showDialog(new AccountsDialog(owner, AccountsDialog.Mode.FRIENDS));
    }

    private void onLogout() {
        // The logout itself waits for the user to confirm, then runs callback_logout_confirm.
        owner.showConfirm(Lang.getText("L_LOGOUT") + "?").setConfirmAction(callback_logout_confirm);
    }

    private void onMessage() {
        // Opens a native text prompt titled with the recipient's name. The entered text is passed
        // unchanged to onMessageSend, and cancelling does nothing.
        context.getNativeTextInput(new Input.TextInputListener() {
            @Override
            public void input(String dataString) {
                onMessageSend(dataString);
            }

            @Override
            public void canceled() {
                //do nothing
            }
        }, Lang.getText("L_SEND_MESSAGE") + " > " + account.username, "", "");
    }

    private void onMessageSend(String message) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiAccountMessage(account.id, message, null).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet obj) {
                owner.stopLoading();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    private void onCommand() {
        // Reuses the shared commandInputListener with a fixed title and empty defaults.
        context.getNativeTextInput(commandInputListener, "Input", "", "");
    }

    private void sendServerCommand(String command) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiServerCommand(command).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                owner.stopLoading();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });

    }

    @Override
    protected void show() {
        // Removes every cell added by an earlier show so that repeated shows don't stack rows. The
        // order of the add calls below is the top-to-bottom order on screen.
        this.clear();
        //add labels
        labelUsername.setText(account.username);
        this.add(labelUsername).width(ts * 4).row();
        this.add(labelMemberSince).width(ts * 4).padTop(ts / 4).row();
        labelJoinDate.setText("[" + GuiUtility.toDate(account.created) + "]");
        this.add(labelJoinDate).width(ts * 4).row();
        //add buttons
        boolean isLoggedIn = isLoggedIn();
        // Own profile is detected by comparing the stored user id with the account id. getUID() is
        // dereferenced here, so it must not be null when this dialog is shown.
        boolean isSelfInfo = preferences().getUID().equals(account.id);
        // On the user's own profile this adds Friends, Change password and Logout. For another
        // user it adds the friend toggle and Message, plus Ban only when the target is not an
        // admin and the app is in admin mode. When logged out no button is added, so only the
        // labels show.
        if (isLoggedIn && isSelfInfo) {
            this.add(buttonFriends).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        if (isLoggedIn && isSelfInfo) {
            this.add(buttonChangePassword).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        if (isLoggedIn && isSelfInfo) {
            this.add(buttonLogout).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        if (isLoggedIn && !isSelfInfo) {
            this.add(buttonFriend).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        if (isLoggedIn && !isSelfInfo) {
            this.add(buttonMessage).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        if (isLoggedIn && !isSelfInfo && !account.admin && context.isAdminMode()) {
            this.add(buttonBan).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        // The Command button doesn't depend on whose profile is shown, only on login and the debug
        // flag.
        if (isLoggedIn && context.args.debug) {
            this.add(buttonCommand).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
        }
        // Resizes the dialog to fit whichever rows were added above.
        this.pack();
    }

    @Override
    protected void update() {
        // Color priority: a banned account is light gray even if it is also an admin, admins are
        // red, and everyone else is cyan.
        if (account.forbidden) {
            labelUsername.setColor(Color.LIGHT_GRAY);
        } else if (account.admin) {
            labelUsername.setColor(Color.RED);
        } else {
            labelUsername.setColor(Color.CYAN);
        }
        buttonFriend.setText(Lang.getText(account.friend ? "L_DELETE_FRIEND" : "L_ADD_FRIEND"));
        buttonBan.setText(account.forbidden ? "[UN-BAN]" : "[BAN]");
        // The dialog has no confirm action, so the shared confirm button is hidden on every
        // update.
        owner.setDialogConfirmButtonVisible(false);
    }

    /**
     * Nothing happens on cancel or confirm, since every action goes through the dialog's own
     * buttons.
     */
    @Override
    protected void cancel() {
    }

    @Override
    protected void confirm() {
    }

}
