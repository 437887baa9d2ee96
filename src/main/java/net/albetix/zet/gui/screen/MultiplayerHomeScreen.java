/*
 * Shows the player's multiplayer games in three tabs: own games, public games and finished games.
 * Each tab has a list, an action button and a page navigator, and all three tabs share one
 * navigator and one actions button. Paging keeps a separate page index for each tab. Every list
 * change goes through jump, which asks the network layer for one page and hands the result to
 * onJumpResult. onJumpResult then refreshes the list and the navigator. Entering, joining and
 * replaying first check that the game's stage mod is valid, and if it is not, they offer a mod
 * update.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.gui.Audio;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.dialog.ModManagerDialog;
import net.albetix.zet.gui.dialog.MultiplayerCreateDialog;
import net.albetix.zet.gui.dialog.MultiplayerHomeActionsDialog;
import net.albetix.zet.gui.dialog.NotificationDialog;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.ScreenActionPane;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.TabbedPane;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.network.GameMode;
import net.albetix.zet.shared.network.GameSnapshot;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.Packet;

public class MultiplayerHomeScreen extends ZetScreen {

    /**
     * Tab IDs passed to each TabbedPane.Tab constructor; every per-tab switch in this class
     * dispatches on these values.
     */
    public static final int ID_MY_GAMES = 1;
    public static final int ID_PUBLIC_GAMES = 2;
    public static final int ID_FINISHED_GAMES = 3;

    /**
     * Zero-based page index for each tab, reset to 0 in show(); read and written only through
     * page() and page(int) for the current tab.
     */
    private int pageMyGames;
    private int pagePublicGames;
    private int pageFinishedGames;

    private final TabbedPane tpGames;
    private final StringList<GameSnapshot> listFinishedGames;
    private final WrapperScrollPane spFinishedGames;
    private final TextButton buttonReplay;
    private final StringList<GameSnapshot> listMyGames;
    private final WrapperScrollPane spMyGames;
    private final TextButton buttonEnter;
    private final StringList<GameSnapshot> listPublicGames;
    private final WrapperScrollPane spPublicGames;
    private final TextButton buttonJoin;
    private final TextButton buttonActions;
    private final Table navigator;
    private final CircleButton buttonPreviousPage;
    private final Label labelPage;
    private final CircleButton buttonNextPage;
    private final ScreenActionPane actionPane;

    private final MultiplayerHomeActionsDialog dialogActions;
    private final MultiplayerCreateDialog dialogCreate;
    private final NotificationDialog dialogNotifications;
    private final ModManagerDialog dialogMods;

    public MultiplayerHomeScreen(ZetApplication context) {
        super(context);
        colorBg = Color.DARK_GRAY;

        // The tab pane is 10 ts square and centred on the screen, e.g. screen width 1000 with ts
        // 50 gives a 500 wide pane at x = 250.
        float w = ts * 10;
        float h = ts * 10;
        tpGames = new TabbedPane(context, w, h);
        tpGames.setPosition((getWidth() - tpGames.getWidth()) / 2, (getHeight() - tpGames.getHeight()) / 2);
        addActor(tpGames);

        listFinishedGames = new StringList<>(context, ts, 2);
        spFinishedGames = new WrapperScrollPane(context, listFinishedGames);
        spFinishedGames.setScrollingDisabled(true, false);
        buttonReplay = new TextButton(Lang.getText("L_REPLAY"), skin());
        buttonReplay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onReplay();
            }
        });
        tpGames.addTab(new FinishedGamesTab());

        listMyGames = new StringList<>(context, ts, 2);
        spMyGames = new WrapperScrollPane(context, listMyGames);
        spMyGames.setScrollingDisabled(true, false);
        buttonEnter = new TextButton(Lang.getText("L_ENTER"), skin());
        buttonEnter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onEnter();
            }
        });
        tpGames.addTab(new MyGamesTab());

        listPublicGames = new StringList<>(context, ts, 2);
        spPublicGames = new WrapperScrollPane(context, listPublicGames);
        spPublicGames.setScrollingDisabled(true, false);
        buttonJoin = new TextButton(Lang.getText("L_JOIN"), skin());
        buttonJoin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onJoin();
            }
        });
        tpGames.addTab(new PublicGamesTab());

        buttonActions = new TextButton(Lang.getText("L_ACTIONS"), skin());
        buttonActions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // dialogActions is assigned later in this constructor, which is legal because the
                // listener reads the field through this at click time, not at creation.
                showDialog(dialogActions);
            }
        });
        navigator = new Table();
        buttonPreviousPage = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[0]);
        buttonPreviousPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Paging is relative to the current tab's stored page; the button is disabled by
                // updatePage on page 0, so this never requests page -1 through a click.
                jump(page() - 1);
            }
        });
        // Two arrows of 20/24 ts each plus a label of 3 ts minus 40/24 ts make the navigator
        // exactly 3 ts wide, the same width as the action buttons beside it.
        navigator.add(buttonPreviousPage).size(ts * 20f / 24f, ts * 21f / 24f);
        labelPage = new Label("", skin());
        labelPage.setAlignment(Align.center);
        navigator.add(labelPage).width(ts * 3 - ts * 40f / 24f);
        buttonNextPage = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[1]);
        buttonNextPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                jump(page() + 1);
            }
        });
        navigator.add(buttonNextPage).size(ts * 20f / 24f, ts * 21f / 24f);
        navigator.pack();

        // The first icon and listener open the notifications dialog and the second pair returns to
        // the main screen.
        actionPane = new ScreenActionPane(context,
                context.assets.iconsMenu[7], new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(dialogNotifications);
            }
        }, context.assets.iconsSystem[1], new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });
        actionPane.setPosition(0, 0);
        addActor(actionPane);

        dialogActions = new MultiplayerHomeActionsDialog(this);
        dialogCreate = new MultiplayerCreateDialog(this);
        dialogNotifications = new NotificationDialog(this);
        dialogMods = new ModManagerDialog(this);
    }

    /**
     * Counts the loaded items of the current tab's list (0 for an unknown tab); updatePage uses it
     * to decide whether a next page may exist.
     */
    private int countSnapshots() {
        switch (getCurrentTabID()) {
            case ID_MY_GAMES:
                return listMyGames.getItems().size;
            case ID_PUBLIC_GAMES:
                return listPublicGames.getItems().size;
            case ID_FINISHED_GAMES:
                return listFinishedGames.getItems().size;
            default:
                return 0;
        }
    }

    /**
     * Re-entering the screen always starts every tab at page 0 and selects the own-games tab. It
     * also asks the application for fresh notifications and stops any playing music.
     */
    @Override
    public void show() {
        super.show();
        pageMyGames = 0;
        pagePublicGames = 0;
        pageFinishedGames = 0;
        tpGames.select(ID_MY_GAMES);
        context.updateNotifications();
        Audio.disposeCurrentMusic();
    }

    @Override
    public void onHandChanged() {
        super.onHandChanged();
        actionPane.initialize();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Re-evaluated every frame, so the button's attention flag follows the notification cache.
        // A null or empty cache turns it off.
        actionPane.buttonConfirm.attention = context.notificationCache != null && context.notificationCache.length > 0;
    }

    public int getCurrentTabID() {
        return tpGames.getCurrentTab().getID();
    }

    /**
     * Returns the current tab's selection, or null when nothing is selected or the tab ID is
     * unknown.
     */
    public GameSnapshot getCurrentSnapshot() {
        switch (getCurrentTabID()) {
            case ID_MY_GAMES:
                return listMyGames.getSelected();
            case ID_PUBLIC_GAMES:
                return listPublicGames.getSelected();
            case ID_FINISHED_GAMES:
                return listFinishedGames.getSelected();
            default:
                return null;
        }
    }

    /**
     * Acts on the public list's selection whatever tab is current. After a successful close it
     * reloads the current page, and failures go to the shared network error handler.
     */
    public void onClose() {
        GameSnapshot snapshot = listPublicGames.getSelected();
        if (snapshot != null) {
            startLoading(Lang.getText("L_CONNECTING"));
            network().apiGameClose(snapshot.id).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    stopLoading();
                    onRefresh();
                }

                @Override
                public void onFail(int code) {
                    stopLoading();
                    onNetworkError(code, new AppendableMap());
                }
            });
        }
    }

    public void onCreate() {
        showDialog(dialogCreate);
    }

    /**
     * Loads the map of the selected game in the current tab and shows it with the snapshot's text;
     * nothing happens without a selection.
     */
    public void onPreview() {
        GameSnapshot snapshot = null;
        switch (getCurrentTabID()) {
            case ID_MY_GAMES:
                snapshot = listMyGames.getSelected();
                break;
            case ID_PUBLIC_GAMES:
                snapshot = listPublicGames.getSelected();
                break;
            case ID_FINISHED_GAMES:
                snapshot = listFinishedGames.getSelected();
                break;
        }
        if (snapshot != null) {
            startLoading(Lang.getText("L_CONNECTING"));
            // The anonymous handler needs an effectively final variable, and snapshot is
            // reassigned inside the switch, so it is copied here.
            GameSnapshot finalSnapshot = snapshot;
            network().apiGamePreview(snapshot.id).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    stopLoading();
                    ZetMap map = packet.getObject("m", ZetMap.class);
                    showMapPreview(map, GuiUtility.toString(finalSnapshot));
                }

                @Override
                public void onFail(int code) {
                    stopLoading();
                    onNetworkError(code, new AppendableMap());
                }
            });
        }
    }

    /**
     * The label and buttons are updated first from the cached list, then the current page is
     * requested again from the server.
     */
    public void onRefresh() {
        updatePage();
        jump(page());
    }

    /**
     * Only SKIRMISH and CAMPAIGN open a dialog; any other mode falls through the switch and does
     * nothing.
     */
    public void showCreatingDialog(String mode_code, GameType type, GameMode mode, GameTimeout timeout) {
        switch (mode) {
            case SKIRMISH:
                showSkirmishCreate(mode_code, type, timeout);
                break;
            case CAMPAIGN:
                showCampaignCreate(mode_code, type, timeout);
                break;
        }
    }

    /**
     * Maps the tab to the query flags: own games send isPrivate, finished games send isFinished,
     * and public games send neither.
     */
    private void jump(int page) {
        boolean isPrivate = false;
        boolean isFinished = false;
        switch (getCurrentTabID()) {
            case ID_MY_GAMES:
                isPrivate = true;
                break;
            case ID_FINISHED_GAMES:
                isFinished = true;
                break;
        }
        startLoading(Lang.getText("L_CONNECTING"));
        // The callback reads the current tab again when the answer arrives, so the list and page
        // that get updated belong to the tab selected at that moment.
        network().apiGameList(isPrivate, isFinished, page).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                stopLoading();
                GameSnapshot[] snapshots = packet.getObject("s2", GameSnapshot[].class);
                onJumpResult(snapshots, page);
            }

            @Override
            public void onFail(int code) {
                stopLoading();
                onNetworkError(code, new AppendableMap());
            }
        });
    }

    private void onBack() {
        context.gotoMainScreen(false);
    }

    private void onEnter() {
        GameSnapshot snapshot = listMyGames.getSelected();
        if (snapshot != null) {
            onEnter(snapshot);
        }
    }

    /**
     * Both the join path and the enter button arrive here. The game is entered only when the local
     * registry accepts the snapshot's stage code, number and version; otherwise the player is sent
     * into the mod update flow.
     */
    private void onEnter(GameSnapshot snapshot) {
        if (context.registry.modValidityCheck(snapshot.stageCode, snapshot.stageNumber, snapshot.version)) {
            GameUtility.enterMultiplayerGame(this, snapshot.id);
        } else {
            onModOutOfDate(snapshot.stageCode, snapshot.stageNumber);
        }
    }

    private void onJoin() {
        GameSnapshot snapshot = listPublicGames.getSelected();
        if (snapshot != null) {
            startLoading(Lang.getText("L_CONNECTING"));
            // The server must accept the join before the game is entered, and the same snapshot is
            // then used for the mod check.
            network().apiGameJoin(snapshot.id).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    stopLoading();
                    onEnter(snapshot);
                }

                @Override
                public void onFail(int code) {
                    stopLoading();
                    onNetworkError(code, new AppendableMap());
                }
            });
        }
    }

    /**
     * An empty page is accepted only as page 0. For example, if page 3 comes back empty, the
     * method calls jump(0) again instead of showing an empty list. An empty page 0 is kept, which
     * ends the retry.
     */
    private void onJumpResult(GameSnapshot[] snapshots, int page) {
        if (snapshots.length > 0 || page == 0) {
            Array<GameSnapshot> items = new Array<>(snapshots);
            switch (getCurrentTabID()) {
                case ID_MY_GAMES:
                    listMyGames.setItems(items);
                    // A new page resets the scroll position to the top of the list.
                    spMyGames.setScrollPercentY(0);
                    // The freshly loaded list of own games is passed to the file layer's cleanup
                    // of cached multiplayer action files.
                    files().cleanMultiplayerCachedActionsFiles(items);
                    break;
                case ID_PUBLIC_GAMES:
                    listPublicGames.setItems(items);
                    spPublicGames.setScrollPercentY(0);
                    break;
                case ID_FINISHED_GAMES:
                    listFinishedGames.setItems(items);
                    spFinishedGames.setScrollPercentY(0);
                    break;
            }
            // The page is stored only after the items have been set, so updatePage below sees both
            // the new page and the new item count.
            page(page);
            updatePage();
        } else {
            jump(0);
        }
    }

    /**
     * Fetches the mod's name by stage code to show in the out-of-date notice; the notice's cancel
     * action opens the mod manager and starts an update for that stage code and number.
     */
    private void onModOutOfDate(String stage_code, int stage_number) {
        startLoading(Lang.getText("L_CONNECTING"));
        network().apiModPeek(stage_code).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                stopLoading();
                // Falls back to null if the packet has no "n1" entry.
                String name = packet.getString("n1", null);
                showNotification(false, Lang.getText("M_INFO_MOD_OUT_OF_DATE", name))
                        .setCancelAction(new Callback() {
                            @Override
                            public void call() {
                                showDialog(dialogMods);
                                dialogMods.attemptUpdate(stage_code, stage_number);
                            }
                        });
            }

            @Override
            public void onFail(int code) {
                stopLoading();
                onNetworkError(code, new AppendableMap());
            }
        });
    }

    /**
     * Same validity check as entering a game, applied to the finished list's selection; nothing
     * happens without a selection.
     */
    private void onReplay() {
        GameSnapshot snapshot = listFinishedGames.getSelected();
        if (snapshot != null) {
            if (context.registry.modValidityCheck(snapshot.stageCode, snapshot.stageNumber, snapshot.version)) {
                GameUtility.enterMultiplayerGame(this, snapshot.id);
            } else {
                onModOutOfDate(snapshot.stageCode, snapshot.stageNumber);
            }
        }
    }

    /**
     * Reads the stored page of the current tab, or 0 for an unknown tab ID.
     */
    private int page() {
        switch (getCurrentTabID()) {
            case ID_MY_GAMES:
                return pageMyGames;
            case ID_PUBLIC_GAMES:
                return pagePublicGames;
            case ID_FINISHED_GAMES:
                return pageFinishedGames;
            default:
                return 0;
        }
    }

    /**
     * Stores the page for the current tab; an unknown tab ID changes nothing.
     */
    private void page(int page) {
        switch (getCurrentTabID()) {
            case ID_MY_GAMES:
                pageMyGames = page;
                break;
            case ID_PUBLIC_GAMES:
                pagePublicGames = page;
                break;
            case ID_FINISHED_GAMES:
                pageFinishedGames = page;
                break;
        }
    }

    /**
     * The label shows the page one-based, e.g. index 0 shows "1". Previous is enabled only above
     * page 0. Next is enabled only when the list holds at least 20 items, so 20 items enable it
     * and 19 disable it.
     */
    private void updatePage() {
        labelPage.setText(Integer.toString(page() + 1));
        buttonPreviousPage.setEnabled(page() > 0);
        buttonNextPage.setEnabled(countSnapshots() >= 20);
    }

    /**
     * Each tab class adds its own list and button but reuses the same navigator and actions
     * button. A scene2d actor can have only one parent, so each layout moves those two actors into
     * the tab that lays out.
     */
    private class MyGamesTab extends TabbedPane.Tab {

        MyGamesTab() {
            super(ID_MY_GAMES, Lang.getText("L_MY_GAMES"));
        }

        @Override
        public void layout(float width, float height) {
            // The scroll pane is narrowed by ts / 2. Its height leaves room for the action row (ts
            // / 3 * 2) plus ts / 4 * 3, which includes the row's ts / 4 top padding.
            float w = width - ts / 2;
            float h = height - ts / 3 * 2 - ts / 4 * 3;
            add(spMyGames).size(w, h).row();
            Table tActions = new Table();
            tActions.add(buttonEnter).size(ts * 3, ts / 3 * 2).padRight(ts / 4);
            tActions.add(navigator);
            tActions.add(buttonActions).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            add(tActions).size(w, ts / 3 * 2).padTop(ts / 4);
        }

        /**
         * Fetches from the server only while the list is still empty; a filled list just refreshes
         * the navigator from its cached items and stored page.
         */
        @Override
        public void show() {
            if (listMyGames.getItems().isEmpty()) {
                onRefresh();
            } else {
                updatePage();
            }
        }
    }

    /**
     * Same layout and show rules as the own-games tab, built around the public list and the join
     * button.
     */
    private class PublicGamesTab extends TabbedPane.Tab {

        PublicGamesTab() {
            super(ID_PUBLIC_GAMES, Lang.getText("L_PUBLIC_GAMES"));
        }

        @Override
        public void layout(float width, float height) {
            float w = width - ts / 2;
            float h = height - ts / 3 * 2 - ts / 4 * 3;
            add(spPublicGames).size(w, h).row();
            Table tActions = new Table();
            tActions.add(buttonJoin).size(ts * 3, ts / 3 * 2).padRight(ts / 4);
            tActions.add(navigator);
            tActions.add(buttonActions).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            add(tActions).size(w, ts / 3 * 2).padTop(ts / 4);
        }

        @Override
        public void show() {
            if (listPublicGames.getItems().isEmpty()) {
                onRefresh();
            } else {
                updatePage();
            }
        }
    }

    /**
     * Same layout and show rules as the own-games tab, built around the finished list and the
     * replay button.
     */
    private class FinishedGamesTab extends TabbedPane.Tab {

        FinishedGamesTab() {
            super(ID_FINISHED_GAMES, Lang.getText("L_FINISHED_GAMES"));
        }

        @Override
        public void layout(float width, float height) {
            float w = width - ts / 2;
            float h = height - ts / 3 * 2 - ts / 4 * 3;
            add(spFinishedGames).size(w, h).row();
            Table tActions = new Table();
            tActions.add(buttonReplay).size(ts * 3, ts / 3 * 2).padRight(ts / 4);
            tActions.add(navigator);
            tActions.add(buttonActions).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            add(tActions).size(w, ts / 3 * 2).padTop(ts / 4);
        }

        @Override
        public void show() {
            if (listFinishedGames.getItems().isEmpty()) {
                onRefresh();
            } else {
                updatePage();
            }
        }
    }
}
