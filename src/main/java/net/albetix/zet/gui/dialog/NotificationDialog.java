/*
 * Lists the user's notifications fetched from the server and shows a detail pane for the selected
 * one, with its localized message and action buttons chosen by notification type. Opening the
 * dialog clears the detail and calls refresh. refresh loads the list, stores it in the context
 * cache, and passes it to populate, which refills the list and redraws the detail. Each action
 * (accept, reject, delete, reply) wraps a network request in the owner's startLoading and
 * stopLoading. On success most of them call refresh again. updateDetail ends by calling update,
 * which re-packs the dialog and centres it in the owner.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.network.Notification;
import net.albetix.zet.shared.network.Packet;

public class NotificationDialog extends ZetDialog<ZetScreen> {

    /**
     * This left-hand table is rebuilt by updateDetail for each selection. It holds the message
     * label and whichever buttons apply to the notification's type.
     */
    private final Table paneDetail;
    private final Label labelDetail;
    /**
     * The action buttons are created once and re-added to paneDetail as needed, so their listeners
     * are attached only here.
     */
    private final TextButton buttonDelete;
    private final TextButton buttonAccept;
    private final TextButton buttonReject;
    private final TextButton buttonReply;
    private final TextButton buttonViewUSer;
    private final StringList<Notification> listNotifications;
    private final WrapperScrollPane sp_notification_list;

    public NotificationDialog(ZetScreen owner) {
        super(owner);
        pad(ts / 4.0F);
        this.positionFixed = true;

        this.paneDetail = new Table(getSkin());

        // Wrapping, together with the fixed cell width of 4 ts used in updateDetail, keeps long
        // messages from widening the dialog.
        labelDetail = new Label("", getSkin());
        labelDetail.setAlignment(Align.center);
        labelDetail.setWrap(true);

        this.buttonDelete = new TextButton(Lang.getText("L_DELETE"), getSkin());
        buttonDelete.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDelete();
            }
        });

        this.buttonAccept = new TextButton(Lang.getText("L_ACCEPT"), getSkin());
        buttonAccept.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NotificationDialog.this.onAccept();
            }
        });

        this.buttonReject = new TextButton(Lang.getText("L_REJECT"), getSkin());
        buttonReject.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRejectFriendRequest();
            }
        });

        this.buttonReply = new TextButton(Lang.getText("L_REPLY"), getSkin());
        buttonReply.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NotificationDialog.this.onReply();
            }
        });

        this.buttonViewUSer = new TextButton(Lang.getText("L_VIEW_USER"), getSkin());
        buttonViewUSer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NotificationDialog.this.onViewUser();
            }
        });

        listNotifications = new StringList<>(context, ts, 2);
        // Changing the list selection redraws the detail pane for the newly chosen notification.
        listNotifications.setListener(new StringList.SelectionListener<Notification>() {
            @Override
            public void onChange(int index, Notification item) {
                NotificationDialog.this.updateDetail(item);
            }

            @Override
            public void onSelect(int i, Notification notification) {

            }
        });
        sp_notification_list = new WrapperScrollPane(context, listNotifications);
        sp_notification_list.setScrollingDisabled(true, false);

        // The detail pane and the list share one row: the detail is on the left and the list,
        // fixed at 5 by 8 ts, is on the right.
        add(paneDetail);
        add(sp_notification_list).size(ts * 5.0F, ts * 8.0F);
    }

    /**
     * Accepts using the notification's ID and responsible UID, then reloads the list from the
     * server on success. stopLoading runs first on both paths, so the loading state is lifted
     * before any follow-up.
     */
    private void acceptFriendRequest(final Notification notification) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiFriendAccept(
                notification.getID(), notification.getResponsibleUID()
        ).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                refresh();
            }

            @Override
            public void onFail(int error_code) {
                owner.stopLoading();
                owner.onNetworkError(error_code, new AppendableMap());
            }
        });
    }

    /**
     * On success this reads the game ID stored under key "i" (null when absent) and enters that
     * game, rather than refreshing the list. On failure, if onNetworkError returns a dialog,
     * cancelling that dialog reloads the list.
     */
    private void acceptGameInvitation(final Notification notification) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameInviteAccept(
                notification.getID(), notification.getResponsibleUID()
        ).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                String id = result.getString("i", null);
                GameUtility.enterMultiplayerGame(owner, id);
            }

            @Override
            public void onFail(int error_code) {
                owner.stopLoading();
                ConfirmDialog dialog = owner.onNetworkError(error_code, new AppendableMap());
                if (dialog != null) {
                    dialog.setCancelAction(new Callback() {
                        @Override
                        public void call() {
                            refresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only types 1 and 3 trigger a request, and any other type does nothing. This matches
     * updateDetail, which adds Accept only for those two types. Nothing happens when no
     * notification is selected.
     */
    private void onAccept() {
        Notification notification = listNotifications.getSelected();
        if (notification != null) {
            switch (notification.getType()) {
                case 1: {
                    acceptFriendRequest(notification);
                    break;
                }
                case 3: {
                    acceptGameInvitation(notification);
                    break;
                }
            }
        }
    }

    /**
     * Deletes the selected notification on the server by its ID and reloads the list on success.
     * Nothing happens when no notification is selected.
     */
    private void onDelete() {
        final Notification selected = listNotifications.getSelected();
        if (selected == null) {
            return;
        }
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiNotificationDelete(selected.getID())
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        refresh();
                    }

                    @Override
                    public void onFail(int error_code) {
                        owner.stopLoading();
                        owner.onNetworkError(error_code, new AppendableMap());
                    }
                });
    }

    /**
     * Rejects using the notification ID and the responsible UID, then reloads the list so the
     * result shows.
     */
    private void onRejectFriendRequest() {
        Notification selected = listNotifications.getSelected();
        if (selected == null) {
            return;
        }
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiFriendReject(
                selected.getID(), selected.getResponsibleUID()
        ).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                refresh();
            }

            @Override
            public void onFail(int error_code) {
                owner.stopLoading();
                owner.onNetworkError(error_code, new AppendableMap());
            }
        });
    }

    /**
     * Opens the platform text input. Its title is the send-message text, then " > ", then the
     * sender's name. Entered text goes to reply, and cancelling does nothing. The notification is
     * captured by the listener, so the reply targets the notification selected when the input
     * opened.
     */
    private void onReply() {
        final Notification notification = listNotifications.getSelected();
        if (notification == null) {
            return;
        }
        context.getNativeTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                reply(text, notification);
            }

            @Override
            public void canceled() {
            }
        }, Lang.getText("L_SEND_MESSAGE") + " > " + notification.getResponsibleUsername(), "", "");
    }

    /**
     * Opens the account of the notification's responsible user. This is skipped when nothing is
     * selected or the UID is null.
     */
    private void onViewUser() {
        Notification notification = listNotifications.getSelected();
        if (notification == null) {
            return;
        }
        String uid = notification.getResponsibleUID();
        if (uid == null) {
            return;
        }
        owner.showAccount(uid);
    }

    /**
     * Replaces the list items, scrolls back to the top, and redraws the detail for whatever the
     * list reports as selected after the swap.
     */
    private void populate(Array<Notification> notifications) {
        listNotifications.setItems(notifications);
        sp_notification_list.setScrollPercentY(0);
        updateDetail(listNotifications.getSelected());
    }

    /**
     * Loads the notifications from the server, reading the array stored under key "n". The array
     * is stored in context.notificationCache before it fills the list, so the shared cache matches
     * what this dialog shows.
     */
    private void refresh() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiNotificationList()
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        Notification[] notifications = result.getObject("n", Notification[].class);
                        context.notificationCache = notifications;
                        populate(new Array<>(notifications));
                    }

                    @Override
                    public void onFail(int error_code) {
                        owner.stopLoading();
                        owner.onNetworkError(error_code, new AppendableMap());
                    }
                });
    }

    /**
     * Sends the text to the responsible user with the notification ID attached. Success shows a
     * done notice through the owner. On failure with a returned dialog, cancelling that dialog
     * reloads the list.
     */
    private void reply(String text, final Notification notification) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiAccountMessage(
                notification.getResponsibleUID(), text, notification.getID()
        ).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
            }

            @Override
            public void onFail(int error_code) {
                owner.stopLoading();
                ConfirmDialog dialog = owner.onNetworkError(error_code, new AppendableMap());
                if (dialog != null) {
                    dialog.setCancelAction(new Callback() {
                        @Override
                        public void call() {
                            NotificationDialog.this.refresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds paneDetail from scratch: an optional message, then type-specific buttons, then
     * Delete, which every selected notification gets. A type with no case here leaves the message
     * null, so only the buttons appear.
     */
    private void updateDetail(Notification notification) {
        paneDetail.clear();
        if (notification == null) {
            // With nothing selected the pane is empty, so its right padding is removed to avoid a
            // gap before the list.
            paneDetail.padRight(0);
            layout();
        } else {
            // This right padding separates the detail from the list while the pane has content.
            paneDetail.padRight(ts / 4.0F);
            String message = null;
            int type = notification.getType();
            switch (type) {
                case 1: {
                    message = Lang.getText("M_INFO_FRIEND_REQUEST", notification.getResponsibleUsername());
                    break;
                }
                case 2: {
                    message = Lang.getText("M_INFO_FRIEND_DELETE", notification.getResponsibleUsername());
                    break;
                }
                case 3: {
                    message = Lang.getText("M_INFO_GAME_INVITATION", notification.getResponsibleUsername());
                    break;
                }
                case 4: {
                    // Types 4, 5 and 8 pass both the notification value and the responsible
                    // username into their texts.
                    message = Lang.getText("M_INFO_GAME_CLOSE_TIMEOUT", notification.getValue(), notification.getResponsibleUsername());
                    break;
                }
                case 5: {
                    message = Lang.getText("M_INFO_GAME_CLOSE_HOST_LEAVE", notification.getValue(), notification.getResponsibleUsername());
                    break;
                }
                case 8: {
                    message = Lang.getText("M_INFO_GAME_CLOSE_ADMIN", notification.getValue(), notification.getResponsibleUsername());
                    break;
                }
                case 9: {
                    message = Lang.getText("M_INFO_FRIEND_REQUEST_ACCEPT", notification.getResponsibleUsername());
                    break;
                }
                case 16: {
                    message = Lang.getText("M_INFO_FRIEND_REQUEST_REJECT", notification.getResponsibleUsername());
                    break;
                }
                // Builds a short conversation log. For example, a supplemental value "hi" and a
                // value "ok" from user U give "[" + the you-said text + "]\nhi\n\n[U] \nok". With
                // no supplemental value, only the part starting at "[U]" remains.
                case 18: {
                    String userMessage = notification.getValue();
                    String supplementalValue = notification.getSupplementalValue();
                    String messageLog = supplementalValue != null ?
                            "[" + Lang.getText("L_YOU_SAID") + "]\n" + supplementalValue + "\n\n" :
                            "";
                    messageLog += "[" + notification.getResponsibleUsername() + "] \n" + userMessage;

                    message = messageLog;
                    break;
                }
                case 17: {
                    // The supplemental value becomes a key suffix, so a value X looks up
                    // L_WINNING_STATE_X.
                    String winningState = Lang.getText("L_WINNING_STATE_" + notification.getSupplementalValue());
                    message = Lang.getText("M_INFO_GAME_OVER_NOTIFICATION", notification.getValue(), winningState);
                    break;
                }
            }

            if (message != null) {
                labelDetail.setText(message);
                paneDetail.add(labelDetail).width(ts * 4.0F).padBottom(ts / 4.0F).row();
            }

            // View-user appears for types 4 and 5 only when the responsible user differs from the
            // local user, whose UID comes from preferences.
            if ((type == 4 || type == 5)
                    && (!preferences().getUID().equals(notification.getResponsibleUID()))) {
                paneDetail.add(buttonViewUSer).size(ts * 4.0F, ts / 3.0F * 2.0F).padBottom(ts / 4.0F).row();
            }

            // Accept is added for types 1 and 3, and Reject only for type 1. Both match the
            // requests onAccept and onRejectFriendRequest send.
            if (type == 1 || type == 3) {
                paneDetail.add(buttonAccept).size(ts * 4.0F, ts / 3.0F * 2.0F).padBottom(ts / 4.0F).row();
                if (type == 1) {
                    paneDetail.add(buttonReject).size(ts * 4.0F, ts / 3.0F * 2.0F).padBottom(ts / 4.0F).row();
                }
            }

            if (type == 18) {
                paneDetail.add(buttonReply).size(ts * 4.0F, ts / 3.0F * 2.0F).padBottom(ts / 4.0F).row();
            }

            // Delete is added last and without a row break, because it is always the final cell.
            paneDetail.add(buttonDelete).size(ts * 4.0F, ts / 3.0F * 2.0F);
        }
        // Packing the pane and then calling update re-packs the dialog and recentres it, since its
        // size changes with the content.
        paneDetail.pack();
        this.update();
    }

    @Override
    public void show() {
        // Clearing the detail first hides the selection from the last opening while refresh waits
        // for the server.
        updateDetail(null);
        refresh();
    }

    @Override
    public void update() {
        owner.setDialogConfirmButtonVisible(false);
        pack();
        // Centres the dialog in the owner. For example, an owner 800 wide with a dialog 300 wide
        // gives x = (800 - 300) / 2 = 250.
        setPosition(
                (owner.getWidth() - getWidth()) / 2,
                (owner.getHeight() - getHeight()) / 2
        );
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void confirm() {

    }

}
