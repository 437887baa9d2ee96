/*
 * Lists accounts in one of three modes: the user's friends, the players of a game, or friends to
 * invite to a game. The list is filled from a network response and sorted by username, and each
 * selection change sets whether the View User button shows. show() picks the title and buttons for
 * the mode and loads data for PLAYERS and INVITE. update() reloads the friend list in FRIENDS mode
 * while the user is logged in and no username prompt is open. A search from FRIENDS mode opens the
 * account view for the typed name.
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

import java.util.Arrays;
import java.util.Comparator;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.network.AccountSnapshot;
import net.albetix.zet.shared.network.Packet;

public class AccountsDialog extends ZetDialog<ZetScreen> {

    /**
     * True while the username search prompt is open. update() skips its FRIENDS refresh in that
     * state, and both outcomes of the prompt clear the flag.
     */
    private boolean inputting = false;

    /**
     * Handles the search prompt's result. If the typed name is the logged-in user's own username,
     * this dialog is closed first. In every case the account view is then opened by name, with
     * null passed in place of an id.
     */
    private final Input.TextInputListener receiverFriendName = new Input.TextInputListener() {
        @Override
        public void input(String text) {
            inputting = false;
            if (preferences().getUsername().equals(text)) {
                owner.closeCurrentDialog();
            }
            owner.showAccount(null, text);
        }

        @Override
        public void canceled() {
            inputting = false;
        }
    };

    public enum Mode {
        FRIENDS,
        PLAYERS,
        INVITE
    }

    /**
     * Game id for the invite and player-list requests. The two-argument constructor leaves it
     * null, and FRIENDS mode never reads it.
     */
    private final String gid;
    private final Mode mode;

    private final Label title;
    private final StringList<AccountSnapshot> listUsers;
    private final Table buttons;
    private final TextButton buttonSearch;
    private final TextButton buttonViewUser;
    private final TextButton buttonInvite;

    public AccountsDialog(ZetScreen screen, Mode mode) {
        this(screen, mode, null);
    }

    public AccountsDialog(ZetScreen screen, Mode mode, String gid) {
        super(screen);
        this.mode = mode;
        this.gid = gid;
        pad(ts / 4);
        title = new Label("", skin());
        title.setAlignment(Align.center);
        this.add(title).width(ts * 7).row();
        //add user list
        listUsers = new StringList<>(context, ts);
        listUsers.setListener(new StringList.SelectionListener<AccountSnapshot>() {
            @Override
            public void onSelect(int index, AccountSnapshot object) {
                updateButtons();
            }

            @Override
            public void onChange(int index, AccountSnapshot object) {
                updateButtons();
            }
        });
        WrapperScrollPane pane = new WrapperScrollPane(context, listUsers);
        pane.setScrollingDisabled(true, false);
        this.add(pane).size(ts * 7, ts * 4 + ts / 2).padTop(ts / 4).row();
        //create panel for buttons
        buttons = new Table();
        buttonSearch = new TextButton(Lang.getText("L_SEARCH"), skin());
        buttonSearch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSearch();
            }
        });
        buttonViewUser = new TextButton(Lang.getText("L_VIEW_USER"), skin());
        buttonViewUser.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onViewUser();
            }
        });
        buttonInvite = new TextButton(Lang.getText("L_INVITE"), skin());
        buttonInvite.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onInvite();
            }
        });
        this.add(buttons).size(ts * 7, ts / 3 * 2).padTop(ts / 4);
        this.pack();
    }

    private void onInvite() {
        AccountSnapshot friend = listUsers.getSelected();
        // Does nothing when no row is selected or when the selection is the logged-in user.
        if (friend != null && !preferences().getUID().equals(friend.id)) {
            owner.startLoading(Lang.getText("L_CONNECTING"));
            network().apiGameInvite(friend.id, gid).make(new ResultHandler<Packet>() {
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
    }

    private void onSearch() {
        inputting = true;
        owner.showInput(Lang.getText("M_INFO_INPUT_USERNAME"), receiverFriendName);
    }

    private void onViewUser() {
        AccountSnapshot account = listUsers.getSelected();
        if (account != null) {
            owner.showAccount(account.id);
        }
    }

    private void refresh() {
        // FRIENDS and INVITE both load the friend list, while PLAYERS loads the player list for
        // gid. Both results go through setAccounts(), and loading is stopped before the packet is
        // read.
        if (mode == Mode.FRIENDS || mode == Mode.INVITE) {
            owner.startLoading(Lang.getText("L_CONNECTING"));
            network().apiFriendList().make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    owner.stopLoading();
                    AccountSnapshot[] friends = packet.getObject("f3", AccountSnapshot[].class);
                    setAccounts(friends);
                }

                @Override
                public void onFail(int errorCode) {
                    owner.stopLoading();
                    owner.onNetworkError(errorCode, new AppendableMap());
                }
            });
        }
        if (mode == Mode.PLAYERS) {
            owner.startLoading(Lang.getText("L_CONNECTING"));
            network().apiGamePlayerList(gid).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    owner.stopLoading();
                    AccountSnapshot[] players = packet.getObject("p3", AccountSnapshot[].class);
                    setAccounts(players);
                }

                @Override
                public void onFail(int errorCode) {
                    owner.stopLoading();
                    owner.onNetworkError(errorCode, new AppendableMap());
                }
            });
        }
    }

    private void setAccounts(AccountSnapshot[] accounts) {
        // Sorts the received array in place with String.compareTo, which is case-sensitive, so
        // "Zed" sorts before "alice". It then replaces the list items and refreshes the button
        // visibility.
        Arrays.sort(accounts, new Comparator<AccountSnapshot>() {
            @Override
            public int compare(AccountSnapshot o1, AccountSnapshot o2) {
                return o1.username.compareTo(o2.username);
            }
        });
        listUsers.setItems(new Array<>(accounts));
        updateButtons();
    }

    private void updateButtons() {
        AccountSnapshot account = listUsers.getSelected();
        // View User is hidden only when the selection is the logged-in user. With no selection it
        // stays visible, but onViewUser() then does nothing.
        buttonViewUser.setVisible(account == null || !preferences().getUID().equals(account.id));
    }

    @Override
    protected void show() {
        // FRIENDS isn't loaded here; update() loads it, guarded by the login check and the
        // inputting flag.
        if (mode == Mode.PLAYERS || mode == Mode.INVITE) {
            refresh();
        }
        // The panel is cleared first so that only the current mode's buttons remain after repeated
        // shows.
        buttons.clear();
        switch (mode) {
            case FRIENDS:
                title.setText(Lang.getText("L_FRIENDS"));
                buttons.add(buttonSearch).size(ts * 3, ts / 3 * 2);
                buttons.add(buttonViewUser).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
                break;
            case PLAYERS:
                title.setText(Lang.getText("L_PLAYERS"));
                buttons.add(buttonViewUser).size(ts * 3, ts / 3 * 2);
                break;
            case INVITE:
                // INVITE reuses the friends title but offers only the Invite button.
                title.setText(Lang.getText("L_FRIENDS"));
                buttons.add(buttonInvite).size(ts * 3, ts / 3 * 2);
                break;
        }
    }


    @Override
    protected void update() {
        // No mode has a confirm action, so the shared confirm button is hidden on every update.
        owner.setDialogConfirmButtonVisible(false);
        if (!inputting && isLoggedIn() && mode == Mode.FRIENDS) {
            refresh();
        }
    }

    @Override
    protected void cancel() {
    }

    @Override
    protected void confirm() {
    }

}
