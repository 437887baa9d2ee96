/*
 * A lobby screen for one multiplayer game before it starts. It lists the team slots, shows the
 * game status, countdown, gold and occupancy, and lets the player take or leave a human slot,
 * preview the map, list or invite players, chat, and (as host) start the game. The shared
 * GameInstance `gi` holds the state: slot requests change its assignments in place and redraw the
 * team rows, while server changes arrive through MultiplayerUpdater into onUpdateSuccess, either
 * polled in act when the socket is down or fetched at once when the socket reports an update. The
 * `leaving` flag stops polling, socket-driven updates, repeated starts and repeated close notices
 * once the screen is heading elsewhere, and show resets it with the other per-visit state.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.util.UnitIndices;
import net.albetix.zet.gui.Audio;
import net.albetix.zet.gui.GuiGlobalConst.Sizes;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetPlatform;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.dialog.AccountsDialog;
import net.albetix.zet.gui.dialog.MultiplayerPrepareActionsDialog;
import net.albetix.zet.gui.network.ZetWebSocket;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.util.IndexedClickListener;
import net.albetix.zet.gui.util.MultiplayerUpdater;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.MessagePane;
import net.albetix.zet.gui.widget.Panel;
import net.albetix.zet.gui.widget.ScreenActionPane;
import net.albetix.zet.gui.widget.UnitCircleButton;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.GameUpdate;
import net.albetix.zet.shared.network.NetworkCodes;
import net.albetix.zet.shared.network.Packet;

public class MultiplayerPrepareScreen
        extends ZetScreen
        implements ZetWebSocket.Listener, MultiplayerUpdater.Listener {

    /**
     * Width of the alliance column, three tile units, used by the header and by every team row so
     * the columns line up.
     */
    private final float allianceWidth = ts * 3;
    /**
     * One confirm action serves both the host and non-host leave prompts, so both lead to doLeave.
     */
    private final Callback callbackLeaveConfirm = new Callback() {
        @Override
        public void call() {
            doLeave();
        }
    };
    /**
     * Both callbacks clear `inputting` so onSendMessage can open the input again; the text is sent
     * through context.postSync rather than directly inside the callback.
     */
    private final Input.TextInputListener textInputListener = new Input.TextInputListener() {
        @Override
        public void input(final String text) {
            inputting = false;
            context.postSync(new Runnable() {
                @Override
                public void run() {
                    context.ws.sendMessage(text);
                }
            });
        }

        @Override
        public void canceled() {
            inputting = false;
        }
    };

    /**
     * Shared game state that this screen reads to draw and writes on slot changes and on polled
     * updates.
     */
    private final GameInstance gi;
    private final MultiplayerUpdater updater;
    private final Table paneGame;
    private final Table paneTeam;
    /**
     * These five arrays are indexed by team number from 0 to MAX_TEAMS - 1; the widgets are built
     * once in the constructor and re-added to paneTeam by each updateTeamPane call.
     */
    private final UnitCircleButton[] buttonsTeam;
    private final Label[] labelsAlliance;
    private final Label[] labelsSlot;
    private final CircleButton[] buttonsEnterSlot;
    private final CircleButton[] buttonsLeaveSlot;
    private final Label labelStatus;
    private final Label labelRemainingTime;
    private final Label labelGold;
    private final Label labelOccupancy;
    private final MessagePane paneMessage;
    private final ScreenActionPane actionPane;
    private final MultiplayerPrepareActionsDialog dialogActions;

    /**
     * True while the native text input is open; it blocks a second input and keeps pause from
     * dropping the socket.
     */
    private boolean inputting;
    /**
     * Once true, act stops polling, onGameUpdate and onStart do nothing, and onGameClose shows no
     * further notice; failed start or leave requests set it back to false.
     */
    private boolean leaving;
    /**
     * Map fetched by the first preview request and reused afterwards; show clears it so each visit
     * fetches again.
     */
    private ZetMap preview;
    /**
     * Seconds added up since the countdown label last refreshed; updateRemainingTime resets it to
     * 0.
     */
    private float time;

    public MultiplayerPrepareScreen(ZetApplication application, GameInstance gi) {
        super(application);
        this.gi = gi;
        this.updater = new MultiplayerUpdater(application, gi);
        this.colorBg = Color.DARK_GRAY;

        // The inner width is paneWidth minus ts/2 (the ts/4 padding on each side); the player
        // column gets what remains after Sizes.lcw(), the alliance column and Sizes.scw().
        float paneWidth = ts * 10;
        paneGame = new Panel(application).pad(ts / 4f).top();
        Table headerTable = new Table(skin()).left();
        Label labelTeam = new Label(Lang.getText("L_TEAM"), skin());
        labelTeam.setAlignment(Align.center);
        headerTable.add(labelTeam).width(32 * ts / 24f);
        Label labelAlliance = new Label(Lang.getText("L_ALLIANCE"), skin());
        labelAlliance.setAlignment(Align.center);
        headerTable.add(labelAlliance).width(allianceWidth);
        Label labelPlayer = new Label(Lang.getText("L_PLAYER"), skin());
        labelPlayer.setAlignment(Align.center);
        headerTable.add(labelPlayer).width(paneWidth - ts / 2f - Sizes.lcw() - allianceWidth - Sizes.scw());

        paneGame.add(headerTable).width(paneWidth - ts / 2f).padBottom(ts / 8f).row();
        paneTeam = new Table(skin()).top();
        // Fixed height of six Sizes.lch() rows, so the panel keeps its size however many teams are
        // shown.
        paneGame.add(paneTeam).size(paneWidth - ts / 2f, Sizes.lch() * 6).padBottom(ts / 8f).row();
        buttonsTeam = new UnitCircleButton[EngineGlobalConst.MAX_TEAMS];
        labelsAlliance = new Label[EngineGlobalConst.MAX_TEAMS];
        labelsSlot = new Label[EngineGlobalConst.MAX_TEAMS];
        buttonsEnterSlot = new CircleButton[EngineGlobalConst.MAX_TEAMS];
        buttonsLeaveSlot = new CircleButton[EngineGlobalConst.MAX_TEAMS];
        // Builds widgets for every team index, used or not; updateTeamPane later decides which
        // rows appear.
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            // A commander unit for team i, used only as the picture on a button that cannot be
            // touched.
            ZetUnit unit = zet().system.createUnit(UnitIndices.COMMANDER, i, 0);
            buttonsTeam[i] = new UnitCircleButton(application, unit);
            buttonsTeam[i].setTouchable(Touchable.disabled);
            labelsAlliance[i] = new Label("", skin());
            labelsAlliance[i].setAlignment(Align.center);
            labelsSlot[i] = new Label("", skin());
            labelsSlot[i].setAlignment(Align.center);
            labelsSlot[i].setWrap(true);
            buttonsEnterSlot[i] = new CircleButton(application, CircleButton.Type.SMALL, assets().iconsAction[5]);
            // The listener stores i, so a click passes that row's team number to onEnterSlot.
            buttonsEnterSlot[i].addListener(new IndexedClickListener<Integer>(i) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onEnterSlot(getIndex());
                }
            });
            buttonsLeaveSlot[i] = new CircleButton(application, CircleButton.Type.SMALL, assets().iconsSystem[1]);
            buttonsLeaveSlot[i].addListener(new IndexedClickListener<Integer>(i) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onLeaveSlot(getIndex());
                }
            });
        }

        Table statusTable = new Table(skin());
        paneGame.add(statusTable).size(paneWidth - ts / 2f, ts / 3f * 2).padBottom(ts / 8f).row();
        labelStatus = new Label("", skin());
        labelStatus.setAlignment(Align.center);
        statusTable.add(labelStatus).width(ts * 2f + ts / 2f);
        statusTable.add(new Image(assets().iconsCustom[5])).size(ts * 16f / 24f, ts * 16f / 24f);
        // The placeholder texts "00:00:00", "9999" and "100" only size these columns through
        // getPrefWidth, so the layout does not shift when shorter real values replace them.
        labelRemainingTime = new Label("00:00:00", skin());
        labelRemainingTime.setAlignment(Align.center);
        statusTable.add(labelRemainingTime).width(labelRemainingTime.getPrefWidth()).padLeft(ts / 4f).padRight(ts / 4f);
        statusTable.add(new Image(assets().iconsGeneralInfo[1])).size(ts * 11f / 24f, ts * 11f / 24f);
        labelGold = new Label("9999", skin());
        labelGold.setAlignment(Align.center);
        statusTable.add(labelGold).width(labelGold.getPrefWidth()).padLeft(ts / 4f).padRight(ts / 4f);
        statusTable.add(new Image(assets().iconsGeneralInfo[0])).size(ts * 11f / 24f, ts * 11f / 24f);
        labelOccupancy = new Label("100", skin());
        labelOccupancy.setAlignment(Align.center);
        statusTable.add(labelOccupancy).width(labelOccupancy.getPrefWidth()).padLeft(ts / 4f).padRight(ts / 4f);

        Table buttonTable = new Table(skin());
        paneGame.add(buttonTable).size(paneWidth - ts / 2f, ts / 3f * 2);
        TextButton buttonActions = new TextButton(Lang.getText("L_ACTIONS"), skin());
        buttonActions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(dialogActions);
            }
        });
        buttonTable.add(buttonActions).size(ts * 3f, ts / 3f * 2);
        TextButton buttonPreview = new TextButton(Lang.getText("L_PREVIEW"), skin());
        buttonPreview.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onPreview();
            }
        });
        buttonTable.add(buttonPreview).size(ts * 3f, ts / 3f * 2).padLeft(ts / 4f);
        TextButton buttonPlayers = new TextButton(Lang.getText("L_PLAYERS"), skin());
        buttonPlayers.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onShowPlayers();
            }
        });
        buttonTable.add(buttonPlayers).size(ts * 3f, ts / 3f * 2).padLeft(ts / 4f);
        // Packing first gives paneGame its final size, which the centring below and the message
        // pane offsets depend on.
        paneGame.pack();
        // In portrait the panel is centred horizontally above a Sizes.lch() + ts/4 margin; in
        // landscape it sits after a Sizes.lcw() + ts/4 margin and is centred vertically.
        if (portrait()) {
            paneGame.setPosition((getWidth() - paneGame.getWidth()) / 2f, Sizes.lch() + ts / 4f);
        } else {
            paneGame.setPosition(Sizes.lcw() + ts / 4f, (getHeight() - paneGame.getHeight()) / 2f);
        }
        addActor(paneGame);

        // The message pane is not added as an actor; draw paints it. In portrait it starts above
        // the game panel at y = panel height + Sizes.lch() + ts; in landscape it starts to the
        // right of the ten-tile panel.
        if (portrait()) {
            paneMessage = new MessagePane(0, paneGame.getHeight() + Sizes.lch() + ts, getWidth(), portrait());
        } else {
            paneMessage = new MessagePane(Sizes.lcw() + ts * 10f + ts / 4f + ts / 8f, Sizes.lch() + ts / 8f, getWidth(), portrait());
        }

        // The confirm button starts the game and the cancel button goes back; confirm stays hidden
        // until updateStartButton finds that the user is the host.
        actionPane = new ScreenActionPane(application,
                application.assets.iconsSystem[2],
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onStart();
                    }
                },
                application.assets.iconsSystem[1],
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onBack();
                    }
                });
        actionPane.setPosition(0, 0);
        actionPane.buttonConfirm.setVisible(false);
        addActor(actionPane);

        // The actions button's listener reads this field only when clicked, so it is safe to
        // create the dialog last.
        dialogActions = new MultiplayerPrepareActionsDialog(this);
    }

    /**
     * Opens the accounts dialog in invite mode for this game's id.
     */
    public void onInvite() {
        showDialog(new AccountsDialog(this, AccountsDialog.Mode.INVITE, gi.id));
    }

    /**
     * The host gets an extra hint in the confirmation; either way, confirming runs doLeave.
     */
    public void onLeave() {
        if (preferences().getUID().equals(gi.host)) {
            showConfirm(Lang.getText("M_CONFIRM_LEAVE_GAME"), Lang.getText("M_HINT_HOST_LEAVE_GAME")).setConfirmAction(callbackLeaveConfirm);
        } else {
            showConfirm(Lang.getText("M_CONFIRM_LEAVE_GAME")).setConfirmAction(callbackLeaveConfirm);
        }
    }

    /**
     * Opens at most one native text input at a time; the listener clears the flag when the input
     * closes.
     */
    public void onSendMessage() {
        if (!inputting) {
            inputting = true;
            context.getNativeTextInput(textInputListener, Lang.getText("L_SEND_MESSAGE"), "", "");
        }
    }

    /**
     * The user hosts the game when the stored UID equals gi.host.
     */
    private boolean isHost() {
        return preferences().getUID().equals(gi.host);
    }

    private void onBack() {
        context.gotoMultiplayerHomeScreen();
    }

    /**
     * On success the slot is marked taken (type 1) with the user's UID and name locally, without
     * waiting for the next update; on failure `gi` is left unchanged and the error is reported.
     */
    private void onEnterSlot(final int team) {
        startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameSlotEnter(gi.id, team).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet response) {
                stopLoading();
                gi.assignments[team].type = 1;
                gi.assignments[team].uid = preferences().getUID();
                gi.assignments[team].username = preferences().getUsername();
                updateTeamPane();
            }

            @Override
            public void onFail(int errorCode) {
                stopLoading();
                onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Clears the slot to type 0 with no uid or username, so for a human slot
     * shouldShowEnterSlotButton becomes true again after the redraw.
     */
    private void onLeaveSlot(final int team) {
        startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameSlotLeave(gi.id, team).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet response) {
                stopLoading();
                gi.assignments[team].type = 0;
                gi.assignments[team].uid = null;
                gi.assignments[team].username = null;
                updateTeamPane();
            }

            @Override
            public void onFail(int errorCode) {
                stopLoading();
                onNetworkError(errorCode, new AppendableMap());
            }
        });
    }


    /**
     * The first click fetches the map from the response's "m" object and caches it; later clicks
     * show the cached map without a request.
     */
    private void onPreview() {
        if (preview == null) {
            startLoading(Lang.getText("L_CONNECTING"));
            network().apiGamePreview(gi.id).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet response) {
                    stopLoading();
                    preview = response.getObject("m", ZetMap.class);
                    showMapPreview(preview, Lang.getText("L_PREVIEW"));
                }

                @Override
                public void onFail(int errorCode) {
                    stopLoading();
                    onNetworkError(errorCode, new AppendableMap());
                }
            });
        } else {
            showMapPreview(preview, Lang.getText("L_PREVIEW"));
        }
    }

    private void onShowPlayers() {
        showDialog(new AccountsDialog(this, AccountsDialog.Mode.PLAYERS, gi.id));
    }

    /**
     * Sets `leaving` before the request so a second tap or a poll cannot interfere; a failure
     * clears it so the player can try again.
     */
    private void onStart() {
        if (!leaving) {
            leaving = true;
            startLoading(Lang.getText("L_CONNECTING"));
            network().apiGameStart(gi.id).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet response) {
                    stopLoading();
                    GameUtility.startMultiplayerGame(MultiplayerPrepareScreen.this, gi);
                }

                @Override
                public void onFail(int errorCode) {
                    stopLoading();
                    leaving = false;
                    onNetworkError(errorCode, new AppendableMap());
                }
            });
        }
    }

    /**
     * The enter button is offered only for a human slot that nobody holds (type 0).
     */
    private boolean shouldShowEnterSlotButton(int team) {
        return gi.config.teamAssigns[team] == EngineGlobalConst.PLAYER_HUMAN && gi.assignments[team].type == 0;
    }

    /**
     * True when the user holds this slot; updateTeamPane checks it only after the enter check
     * fails.
     */
    private boolean shouldShowLeaveSlotButton(int team) {
        return preferences().getUID().equals(gi.assignments[team].uid);
    }

    /**
     * Gold and occupancy come from team 0's config entries; occupancy reads as the cap followed by
     * the rule's capLevel in brackets, for example a cap of 50 and level 3 give "50(3)".
     */
    private void updateDataPane() {
        labelStatus.setText("[" + GuiUtility.toString(gi.status) + "]");
        labelGold.setText(String.valueOf(gi.config.teamGolds[0]));
        labelOccupancy.setText(gi.config.teamOccupancyCaps[0] + "(" + gi.config.rule.capLevel + ")");
        updateRemainingTime();
    }

    /**
     * Refreshes the countdown at most about once per second: act adds delta to `time`, and the
     * label changes only once `time` passes 1, which resets it to 0.
     */
    private void updateRemainingTime() {
        if (gi != null && time > 1) {
            time = 0;
            String remainingTime = GuiUtility.parseTimeout(gi.timeoutMillis);
            labelRemainingTime.setText(remainingTime);
        }
    }

    private void updateStartButton() {
        actionPane.buttonConfirm.setVisible(isHost());
    }

    /**
     * Rebuilds every row from scratch and skips teams set to PLAYER_NONE; each row has four cells
     * and the last one ends the row.
     */
    private void updateTeamPane() {
        paneTeam.clear();
        // Follows the header's player-column formula, but starts from the packed panel width.
        float slotWidth = paneGame.getWidth() - ts / 2f - Sizes.lcw() - allianceWidth - Sizes.scw();
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            if (gi.config.teamAssigns[i] != EngineGlobalConst.PLAYER_NONE) {
                paneTeam.add(buttonsTeam[i]).size(32 * ts / 24f, 33 * ts / 24f);
                paneTeam.add(labelsAlliance[i]).width(allianceWidth);
                labelsAlliance[i].setText(String.valueOf(gi.config.teamAlliances[i]));
                paneTeam.add(labelsSlot[i]).width(slotWidth);
                // A human slot shows the holder's name, or the "no player" text while its type is
                // 0.
                if (gi.config.teamAssigns[i] == EngineGlobalConst.PLAYER_HUMAN) {//PLAYER
                    if (gi.assignments[i].type == 0) {
                        labelsSlot[i].setText(Lang.getText("L_PLAYER_NONE"));
                    } else {
                        labelsSlot[i].setText(gi.assignments[i].username);
                    }
                } else if (gi.config.teamAssigns[i] == EngineGlobalConst.PLAYER_ROBOT) {//ROBOT
                    labelsSlot[i].setText(Lang.getText("L_PLAYER_ROBOT"));
                } else {
                    labelsSlot[i].setText("N/A");
                }
                // For example, an open human slot gets the enter button, a slot the user holds
                // gets the leave button, and any other row gets an empty cell of the same size so
                // the columns stay aligned.
                if (shouldShowEnterSlotButton(i)) {
                    paneTeam.add(buttonsEnterSlot[i]).size(20 * ts / 24f, 21 * ts / 24f).row();
                } else if (shouldShowLeaveSlotButton(i)) {
                    paneTeam.add(buttonsLeaveSlot[i]).size(20 * ts / 24f, 21 * ts / 24f).row();
                } else {
                    paneTeam.add("").size(20 * ts / 24f, 21 * ts / 24f).row();
                }
            }
        }
    }

    /**
     * Sets `leaving` first so polling stops during the request; success goes home, failure clears
     * the flag again after reporting the error.
     */
    private void doLeave() {
        leaving = true;
        startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameLeave(gi.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet response) {
                stopLoading();
                context.gotoMultiplayerHomeScreen();
            }

            @Override
            public void onFail(int errorCode) {
                stopLoading();
                onNetworkError(errorCode, new AppendableMap());
                leaving = false;
            }
        });
    }

    private void log(String message) {
        paneMessage.add(message, skin());
    }

    /**
     * The timer advances before the countdown check, so the label can update on the same frame
     * that `time` passes 1.
     */
    @Override
    public void act(float delta) {
        time += delta;
        updateRemainingTime();
        if (!context.ws.connected() && !leaving) updater.update(delta);//socket disconnected, poll through the updater
        super.act(delta);
    }

    /**
     * The message pane is drawn in its own batch pass before the stage actors, so the actors are
     * painted over it.
     */
    @Override
    public void draw() {
        if (gi != null) {
            final Batch batch = getBatch();
            batch.begin();
            paneMessage.draw(batch);
            batch.end();
        }
        super.draw();
    }

    /**
     * Resets all per-visit state, replays the stored messages into the cleared pane, then
     * registers for updates before connecting the socket. Because `time` starts at exactly 1.0,
     * the first frame with a positive delta refreshes the countdown.
     */
    @Override
    public void show() {
        super.show();
        this.preview = null;
        this.time = 1.0F;
        this.inputting = false;
        this.leaving = false;
        paneMessage.reset();
        actionPane.buttonConfirm.setVisible(false);
        updateTeamPane();
        updateDataPane();
        updateStartButton();
        for (String message : gi.messages) {
            log(message);
        }
        updater.listener = this;
        context.ws.connect(gi.id);
        Audio.disposeCurrentMusic();
    }

    /**
     * On every platform except desktop, pausing detaches the update listener and drops the socket,
     * unless a text input is open.
     */
    @Override
    public void pause() {
        if (platform() != ZetPlatform.Desktop) {
            updater.listener = null;
            if (!inputting) context.ws.disconnect();
        }
    }

    /**
     * Reattaches the listener and reconnects the socket on every platform, including desktop,
     * where pause did neither.
     */
    @Override
    public void resume() {
        updater.listener = this;
        context.ws.connect(gi.id);
    }

    /**
     * Only detaches the update listener; the socket connection is left as it is.
     */
    @Override
    public void hide() {
        updater.listener = null;
    }

    /**
     * The action pane is initialised again after the base screen reacts to the hand change.
     */
    @Override
    public void onHandChanged() {
        super.onHandChanged();
        actionPane.initialize();
    }

    @Override
    public void onSocketConnect() {
        log(Lang.getText("M_INFO_CONNECTED_TO_CHAT"));
    }

    @Override
    public void onGameMessage(String message) {
        log(message);
    }

    /**
     * The socket only signals that something changed; the updater fetches the actual state at once
     * unless the screen is leaving.
     */
    @Override
    public void onGameUpdate() {
        if (!leaving) updater.updateNow();
    }

    /**
     * Setting `leaving` makes the notice appear once and stops further polling; dismissing it
     * returns to the multiplayer home screen.
     */
    @Override
    public void onGameClose() {
        if (!leaving) {
            leaving = true;
            showNotification(false, Lang.getText("M_INFO_ROOM_CLOSED")).setCancelAction(new Callback() {
                @Override
                public void call() {
                    context.gotoMultiplayerHomeScreen();
                }
            });
        }
    }

    @Override
    public void onSocketDisconnect(int code) {
        log(Lang.getText("M_INFO_DISCONNECTED"));
    }

    /**
     * Copies the server's status and assignments and the updater's token into `gi`, then acts on
     * the status: OPEN redraws the panels, STARTED hands off to the game and passes on any actions
     * that came with the update, and CLOSED runs the close notice.
     */
    @Override
    public void onUpdateSuccess(GameUpdate update) {
        gi.status = update.status;
        gi.assignments = update.assignments;
        gi.syncToken = updater.token;
        switch (gi.status) {
            case OPEN:
                updateTeamPane();
                updateDataPane();
                break;
            case STARTED:
                GameUtility.startMultiplayerGame(this, gi);
                if (update.actions.length > 0) {
                    zet().app.submitActions(Arrays.asList(update.actions));
                }
                break;
            case CLOSED:
                onGameClose();
                break;
            default:
                break;
        }
    }

    /**
     * An out-of-sync error ends this screen's use and sends the user home; any other failure is
     * only logged in the message pane, and polling goes on.
     */
    @Override
    public void onUpdateFail(int errorCode) {
        if (errorCode == NetworkCodes.ERROR_OUT_OF_SYNC) {
            // Polling stops, so the notice is shown once.
            leaving = true;
            showNotification(false, Lang.getText("M_INFO_OUT_OF_SYNC")).setCancelAction(new Callback() {
                @Override
                public void call() {
                    context.gotoMultiplayerHomeScreen();
                }
            });
        } else {
            log(Lang.getText("M_INFO_SYNC_FAIL"));
        }
    }
}
