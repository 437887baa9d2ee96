/*
 * Runs the in-game screen of a turn-based map game, routing player input, engine callbacks and
 * multiplayer traffic into one engine session. Touches on the map become map cells that onClick
 * dispatches by the engine state code, while the right button steps back through onCancel. Each
 * frame act advances the engine, submits any robot move finished on a background task and, when
 * online, polls the updater while a non-human team is playing. The engine reports back through the
 * ZetListener methods, which refresh panes, start robot tasks and post recorded human actions to
 * the server after a turn end or surrender. Online mode is keyed only on updater.gid being
 * non-null; offline the game autosaves on pause and hide instead.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetEvent;
import net.albetix.zet.engine.ZetListener;
import net.albetix.zet.engine.ZetSystem;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.Audio;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetPlatform;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.dialog.AccountsDialog;
import net.albetix.zet.gui.dialog.CampaignMessageDialog;
import net.albetix.zet.gui.dialog.GameMenuDialog;
import net.albetix.zet.gui.dialog.GameOverDialog;
import net.albetix.zet.gui.dialog.GameStateDialog;
import net.albetix.zet.gui.dialog.InputDialog;
import net.albetix.zet.gui.dialog.ObjectivesDialog;
import net.albetix.zet.gui.dialog.RecruitDialog;
import net.albetix.zet.gui.network.ZetWebSocket;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.CommandExecutor;
import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.util.MultiplayerUpdater;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.InformationPane;
import net.albetix.zet.gui.widget.MessagePane;
import net.albetix.zet.gui.widget.StatusBar;
import net.albetix.zet.gui.widget.TransparentIconButton;
import net.albetix.zet.gui.widget.UnitActionPane;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.GameStatus;
import net.albetix.zet.shared.network.GameUpdate;
import net.albetix.zet.shared.network.NetworkCodes;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.PlayerAssign;

public class GameScreen extends ZetScreen implements
        ZetListener, ZetWebSocket.Listener, MultiplayerUpdater.Listener {

    /**
     * Seconds gathered since the timeout label was last refreshed; updateTimeout rewrites the
     * label once this reaches 1, and show sets it to 1.0 so the first online frame refreshes at
     * once.
     */
    private float timeoutUpdateTime;

    /**
     * Screen position of the current pointer-0 press, or -1 and -1 when no press is active;
     * onMapFocusRequested reads a negative sum as "no finger down".
     */
    private int touchX, touchY;
    /**
     * Last pointer position seen while dragging, used both for the per-event pan offset and for
     * the total drag distance measured from the press point.
     */
    private int dragX, dragY;

    /**
     * Replay pause flag flipped by the playback button; act skips engine updates only while
     * replaying, paused and not animating.
     */
    private boolean paused;
    /**
     * True while a text prompt is open: it blocks a second prompt, freezes the message pane timer
     * and keeps the socket open in pause.
     */
    private boolean inputting;

    /**
     * Pending robot move computed through context.postAsync; act polls it, submits the result and
     * sets it back to null.
     */
    private Future<ZetAction> robotCalculationResult;

    /**
     * Fetches remote actions for this game; a non-null gid is what isOnline tests.
     */
    public final MultiplayerUpdater updater;

    /**
     * Runs after the end-turn confirmation; onStateChanged follows so panes and the status bar
     * match the new turn.
     */
    private final Callback callbackEndTurnConfirm = new Callback() {
        @Override
        public void call() {
            zet().app.doEndTurn();
            onStateChanged();
        }
    };

    private final Callback callbackLeaveConfirm = new Callback() {
        @Override
        public void call() {
            doLeave();
        }
    };

    /**
     * Runs after the surrender confirmation and refreshes the panes the same way as ending a turn.
     */
    private final Callback callbackSurrenderConfirm = new Callback() {
        @Override
        public void call() {
            zet().app.doSurrender();
            onStateChanged();
        }
    };

    /**
     * Height kept at the top for the information pane in portrait, 3.5 tiles (ts 64 gives 224),
     * and 0 in landscape.
     */
    private final float iph;

    public final GameScreenViewport gameViewport;
    public final GameScreenRenderer gameRenderer;
    private final UnitActionPane actionPane;
    public final InformationPane infoPane;

    private final StatusBar statusBar;
    private final Table shortcutPane;
    private final Table playbackPane;
    private final MessagePane messagePane;

    private final TransparentIconButton buttonMenu;
    private final TransparentIconButton buttonHelp;
    private final TransparentIconButton buttonMessage;
    private final TransparentIconButton buttonGameState;
    private final TransparentIconButton buttonPlaybackControl;
    private final TransparentIconButton buttonPlaybackSkip;

    private final GameMenuDialog dialogMenu;
    private final RecruitDialog dialogRecruit;
    private final CampaignMessageDialog dialogMessage;
    private final ObjectivesDialog dialogObjectives;
    private final GameOverDialog dialogGameOver;
    private final GameStateDialog dialogGameState;

    private final Table timeoutPane;
    private final Label labelTimeout;
    private final Label labelTimeoutUsername;

    private final CommandExecutor commandExecutor;

    public GameScreen(ZetApplication context, GameInstance gameInstance) {
        super(context);
        updater = new MultiplayerUpdater(context, gameInstance);
        /* Initialize content area */
        this.iph = portrait() ? (ts * 3 + ts / 2) : 0;
        // The map viewport starts one tile up and loses one tile plus iph in height; with a 1280
        // high screen, ts 64 and portrait it spans y 64 to 1056, 992 pixels.
        this.gameViewport = new GameScreenViewport(context, 0, (int) ts, (int) getWidth(), (int) (getHeight() - iph - ts), ts * 2);
        this.gameRenderer = new GameScreenRenderer(this);
        this.actionPane = new UnitActionPane(this);
        actionPane.setVisible(false);
        addActor(actionPane);
        infoPane = new InformationPane(this);
        // The information pane gets explicit bounds only in portrait, filling the strip that iph
        // reserves.
        if (context.portrait) {
            infoPane.setBounds(0.0f, getHeight() - iph, getWidth(), iph);
        }
        addActor(infoPane);

        /* Initialize status bar */
        statusBar = new StatusBar(this);
        // Tapping the status bar asks to confirm ending the turn without the hint text; whether it
        // can be tapped at all is set from canMenuOperate.
        statusBar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onEndTurn(false);
            }
        });
        addActor(statusBar);

        /* Initialize quick shortcut menu */
        shortcutPane = new Table();
        shortcutPane.setBounds(0.0f, ts, getWidth(), ts);
        addActor(shortcutPane);

        /* Initialize playback pane */
        playbackPane = new Table();
        playbackPane.setSize(ts * 2, ts);
        addActor(playbackPane);

        /* Initialize message pane */
        messagePane = new MessagePane(0, ts * 2 + ts / 8, getWidth(), context.portrait);

        // Only the menu button is added to the stage directly; the help, message and game state
        // buttons are placed into shortcutPane by onHandChanged.
        buttonMenu = new TransparentIconButton(assets().iconsSystem[3]);
        buttonMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(dialogMenu);
            }
        });
        addActor(buttonMenu);
        buttonHelp = new TransparentIconButton(assets().iconsMenu[6]);
        buttonHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onHelp();
            }
        });
        buttonMessage = new TransparentIconButton(assets().iconsMenu[7]);
        buttonMessage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onMessage();
            }
        });
        buttonGameState = new TransparentIconButton(assets().iconsMenu[3]);
        buttonGameState.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(dialogGameState);
            }
        });
        // Play/pause and skip share playbackPane, which show makes visible only during a replay.
        buttonPlaybackControl = new TransparentIconButton(assets().iconsSystem[4]);
        buttonPlaybackControl.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onPlaybackControl();
            }
        });
        playbackPane.add(buttonPlaybackControl).size(ts, ts);
        buttonPlaybackSkip = new TransparentIconButton(assets().iconsSystem[2]);
        buttonPlaybackSkip.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onPlaybackSkip();
            }
        });
        playbackPane.add(buttonPlaybackSkip).size(ts, ts);

        // These dialogs are built once and reused through showDialog; the players dialog in
        // showPlayersDialog is built anew on each call.
        dialogMenu = new GameMenuDialog(this);
        dialogRecruit = new RecruitDialog(this);
        dialogMessage = new CampaignMessageDialog(this);
        dialogObjectives = new ObjectivesDialog(this);
        dialogGameOver = new GameOverDialog(this);
        dialogGameState = new GameStateDialog(this);

        /* Initialize timeout pane */
        timeoutPane = new Table().left();
        labelTimeout = new Label("", skin());
        labelTimeout.setAlignment(Align.center);
        timeoutPane.add(labelTimeout).height(ts).padLeft(ts / 4);
        labelTimeoutUsername = new Label("", skin());
        labelTimeoutUsername.setAlignment(Align.center);
        timeoutPane.add(labelTimeoutUsername).height(ts).padLeft(ts / 4).padRight(ts / 4);

        commandExecutor = new CommandExecutor(this);
    }

    /**
     * True only when no replay runs, the engine queue is idle, no campaign message is showing and
     * the current team's assignment equals PLAYER_HUMAN.
     */
    public boolean canOperate() {
        return !zet().isReplay()
                && !zet().isProcessing()
                && !zet().app.isMessaging()
                && ZetUtility.arrayGet(game().teamAssigns, game().currentTeam, 0) == EngineGlobalConst.PLAYER_HUMAN;
    }

    /**
     * Narrower than canOperate: ending the turn is allowed only in select state, or in first-move
     * state while no unit is stacked.
     */
    public boolean canMenuOperate() {
        int code = state().code;
        return canOperate() && (
                (code == ZetState.STATE_SELECT)
                        || (code == ZetState.STATE_1ST_MOVE && game().stackedUnit == null)
        );
    }

    public boolean isOnline() {
        return updater.gid != null;
    }

    /**
     * Both variants run callbackEndTurnConfirm; withHint only adds the explanatory second line.
     */
    public void onEndTurn(boolean withHint) {
        if (withHint) {
            showConfirm(Lang.getText("L_END_TURN"), Lang.getText("M_HINT_END_TURN")).setConfirmAction(callbackEndTurnConfirm);
        } else {
            showConfirm(Lang.getText("L_END_TURN")).setConfirmAction(callbackEndTurnConfirm);
        }
    }

    public void onLeave() {
        // The host, matched by stored UID, sees an extra hint about leaving as host; either way
        // confirmation calls doLeave.
        if (preferences().getUID().equals(updater.host)) {
            showConfirm(Lang.getText("M_CONFIRM_LEAVE_GAME"), Lang.getText("M_HINT_HOST_LEAVE_GAME"))
                    .setConfirmAction(callbackLeaveConfirm);
        } else {
            showConfirm(Lang.getText("M_CONFIRM_LEAVE_GAME"))
                    .setConfirmAction(callbackLeaveConfirm);
        }
    }

    public void onReturn() {
        // Online, unsent human actions are cached to a file before leaving so they can be posted
        // later; offline it goes straight to the main screen.
        if (isOnline()) {
            onPersistMultiplayerActions();
            context.gotoMultiplayerHomeScreen();
        } else {
            context.gotoMainScreen(false);
        }
    }

    public void onSurrender() {
        showConfirm(Lang.getText("M_CONFIRM_SURRENDER")).setConfirmAction(callbackSurrenderConfirm);
    }

    /**
     * Collects the recorder's actions and posts them; success clears the recorder and the cached
     * actions file, while failure shows an out-of-sync notice whose dismissal leaves the game
     * through onReturn.
     */
    public void onSyncActions() {
        zet().app.recorder.collect();
        startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameAct(updater.gid, zet().app.recorder.get()).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                stopLoading();
                zet().app.recorder.reset();
                files().deleteMultiplayerCachedActionsFile(updater.gid);
            }

            @Override
            public void onFail(int code) {
                stopLoading();
                showNotification(false, Lang.getText("M_INFO_OUT_OF_SYNC")).setCancelAction(new Callback() {
                    @Override
                    public void call() {
                        onReturn();
                    }
                });
            }
        });
    }

    public void showPlayersDialog() {
        if (isOnline()) {
            showDialog(new AccountsDialog(this, AccountsDialog.Mode.PLAYERS, updater.gid));
        }
    }

    public void showRecruitDialog() {
        showDialog(dialogRecruit);
    }

    /**
     * A winner index of 0 or more ends the game; online, if the last move was made by the local
     * human, those actions are posted so the server sees the finish.
     */
    private void checkGameOver() {
        if (game().winner >= 0) {
            showDialog(dialogGameOver);
            if (isOnline() && system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN) {
                onSyncActions();
            }
        }
    }

    /**
     * Asks the server to drop this player and returns to the multiplayer home only on success;
     * failures go to the shared network error handler.
     */
    private void doLeave() {
        startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameLeave(updater.gid).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                stopLoading();
                context.gotoMultiplayerHomeScreen();
            }

            @Override
            public void onFail(int code) {
                stopLoading();
                onNetworkError(code, new AppendableMap());
            }
        });
    }

    private ZetGame game() {
        return system().game;
    }

    /**
     * Largest axis distance from press to latest drag point; a press at (100,100) dragged to
     * (110,130) gives 30.
     */
    private float getDragDistance() {
        return Math.max(Math.abs(dragX - touchX), Math.abs(dragY - touchY));
    }

    private ZetMap map() {
        return system().map;
    }

    /**
     * Saves only during a live human turn; pending move states are settled first so the save holds
     * a resting state, and the game-over dialog is reopened after closeAllDialogs when a winner
     * exists. Failures are only logged.
     */
    private void onAutoSave() {
        if (!zet().isReplay() && system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN) {
            try {
                onPrepareGamePersisting();
                zet().clearProcessingQueue();
                closeAllDialogs();
                if (game().winner >= 0) {
                    showDialog(dialogGameOver);
                }
                files().saveGame("autosave");
            } catch (Exception e) {
                context.printException(e);
            }
        }
    }

    /**
     * Steps back one level by state: hides the action pane on select, leaves first-move, and in
     * action state either reverses the move when no action is chosen or leaves the action choice.
     */
    private void onCancel() {
        if (canOperate()) {
            switch (state().code) {
                case ZetState.STATE_SELECT:
                    actionPane.setVisible(false);
                    break;
                case ZetState.STATE_1ST_MOVE:
                    zet().app.cancelFirstMoveState();
                    break;
                case ZetState.STATE_ACTION:
                    if (state().action == ZetState.ACTION_NONE) {
                        zet().app.doReverseMove();
                    } else {
                        zet().app.cancelActionState();
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches a tap on map cell (touchX, touchY) by state. When focus is true, taps on move
     * targets only compute the path preview and taps on action targets do nothing; when false they
     * commit the move or action.
     */
    private void onClick(int touchX, int touchY, boolean focus) {
        Position position = map().positionGet(touchX, touchY);
        ZetUnit selectedUnit = system().getSelectedUnit();
        boolean accessible = system().checkUnitAccessible(selectedUnit);
        switch (state().code) {
            case ZetState.STATE_SELECT:
                // With no action chosen, the previous selection is cancelled before selecting
                // whatever is on the tapped cell.
                if (state().action == ZetState.ACTION_NONE) {
                    onCancel();
                    onSelect(position);
                } else if (state().OPA.positionsAction.contains(position)) {
                    if (!focus) {
                        zet().app.doAction(touchX, touchY);
                    }
                } else {
                    zet().app.cancelActionState();
                }
                break;
            case ZetState.STATE_2ND_MOVE:
                // A tap outside the reachable cells only clears the path preview; the state stays
                // at second move.
                if (state().OPA.positionsMove.contains(position)) {
                    if (focus) {
                        system().calcMovePath(touchX, touchY);
                    } else {
                        zet().app.doMove(touchX, touchY);
                    }
                } else {
                    state().OPA.positionsMovePath.clear();
                }
                break;
            case ZetState.STATE_1ST_MOVE:
                Set<Position> movePositions = state().OPA.positionsMove;
                // The unit can be moved only if it is accessible; otherwise a tap on another unit
                // reselects, and a tap on an empty cell drops the first-move state.
                if (accessible && movePositions.contains(position)) {
                    if (focus) {
                        system().calcMovePath(touchX, touchY);
                    } else {
                        zet().app.doMove(touchX, touchY);
                    }
                } else {
                    if (system().getUnit(position) != null) {
                        onSelect(position);
                    } else {
                        state().OPA.positionsMovePath.clear();
                        zet().app.cancelFirstMoveState();
                    }
                }
                break;
            case ZetState.STATE_ACTION:
                // In action state with no action chosen, any tap undoes the move rather than
                // acting on the cell.
                if (state().action == ZetState.ACTION_NONE) {
                    zet().app.doReverseMove();
                } else if (state().OPA.positionsAction.contains(position)) {
                    if (!focus) {
                        zet().app.doAction(touchX, touchY);
                    }
                } else {
                    zet().app.cancelActionState();
                }
                break;
        }
    }

    /**
     * Adds the message of the exception, then each nested cause prefixed with " - ", and opens the
     * pane.
     */
    private void onException(Exception e) {
        Throwable throwable = e;
        messagePane.add(e.getMessage(), skin());
        while ((throwable = throwable.getCause()) != null) {
            messagePane.add(" - " + throwable.getMessage(), skin());
        }
        messagePane.show();
    }

    /**
     * Opens help for what sits under the map cursor: the unit if any, else tomb data when
     * tombRoundsGet gives 0 or more, else the plain tile.
     */
    private void onHelp() {
        int x = gameViewport.getCursorMapX();
        int y = gameViewport.getCursorMapY();
        ZetUnit unit = system().getUnit(x, y);
        if (unit == null) {
            int tileIndex = map().tileIndexGet(x, y);
            int tileTeam = map().tileTeamGet(x, y);
            int recycle = map().tombRoundsGet(x, y);
            int team = map().tombTeamGet(x, y);
            if (recycle >= 0) {
                showHelp().gotoTombPage(tileIndex, tileTeam, recycle, team);
            } else {
                showHelp().gotoTilePage(tileIndex, tileTeam);
            }
        } else {
            showHelp().gotoUnitPage(unit);
        }
    }

    private void onMessage() {
        // Blocks a second prompt while one is open; both listener paths clear the flag when the
        // prompt ends.
        if (inputting) return;
        inputting = true;
        messagePane.show();
        Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input(final String text) {
                inputting = false;
                // The entered text is handed to context.postSync instead of being handled inside
                // the input callback.
                context.postSync(new Runnable() {
                    @Override
                    public void run() {
                        onReceiveTextInput(text);
                    }
                });
            }

            @Override
            public void canceled() {
                inputting = false;
            }
        };
        // Debug and online games use the platform's native text input; offline play uses the
        // in-game dialog with a text filter and a 64 character limit.
        if (context.args.debug || isOnline()) {
            context.getNativeTextInput(inputListener, Lang.getText("L_SEND_MESSAGE"), "", "");
        } else {
            InputDialog dialog = showInput(Lang.getText("L_SEND_MESSAGE"), inputListener);
            dialog.setTextFilter(GuiGlobalConst.FILTER_TEXT_INPUT);
            dialog.setMaxCharacters(64);
        }
    }

    /**
     * Caches actions only during a human turn; if writing fails, the cache file is deleted and the
     * error logged.
     */
    private void onPersistMultiplayerActions() {
        if (system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN) {
            try {
                files().saveMultiplayerCachedActions(updater.gid);
            } catch (ZetSharedException e) {
                files().deleteMultiplayerCachedActionsFile(updater.gid);
                context.printException(e);
            }
        }
    }

    /**
     * Icon 4 is shown while paused and icon 5 while playing, matching show, which starts unpaused
     * with icon 5; skip is available only when paused.
     */
    private void onPlaybackControl() {
        paused = !paused;
        buttonPlaybackControl.setIcon(paused
                ? assets().iconsSystem[4]
                : assets().iconsSystem[5]
        );
        buttonPlaybackSkip.setVisible(paused);
    }

    private void onPlaybackSkip() {
        try {
            zet().skip();
        } catch (Exception e) {
            context.printException(e);
            onException(e);
        }
    }

    /**
     * Online text is sent as chat, and dropped if the socket is down. Offline, text starting with
     * "/" runs as a debug command only in debug mode and is otherwise ignored; any other text goes
     * to the cheat code executor.
     */
    private void onReceiveTextInput(String text) {
        if (isOnline()) {
            if (context.ws.connected()) {
                context.ws.sendMessage(text);
            }
        } else {
            if (text.startsWith("/")) {
                if (context.args.debug) {
                    commandExecutor.executeDebugCommand(text);
                }
            } else {
                commandExecutor.executeCheatCode(text);
            }
        }
    }

    /**
     * Does nothing while a unit is stacked. An accessible unit is selected, with the third
     * argument false when the cell also allows recruiting. Otherwise the recruit dialog opens if
     * recruiting is possible, and a unit of another team is selected and put into first-move
     * state.
     */
    private void onSelect(Position position) {
        if (game().stackedUnit == null) {
            ZetUnit unit = system().getUnit(position);
            if (system().checkUnitAccessible(unit)) {
                if (system().checkRecruit(position.x, position.y)) {
                    zet().app.doSelect(position.x, position.y, false);
                } else {
                    zet().app.doSelect(position.x, position.y, true);
                }
            } else {
                if (system().checkRecruit(position.x, position.y)) {
                    showRecruitDialog();
                }
                if (unit != null && (unit.team != game().currentTeam)) {
                    system().setSelectedUnit(unit);
                    zet().app.beginFirstMoveState();
                }
            }
        }
    }

    /**
     * Second-move state is settled by standby; if a unit is stacked, onCancel is repeated until
     * select state, clearing the queue after each step so the cancel is applied before the state
     * is read again.
     */
    private void onPrepareGamePersisting() {
        if (system().state.code == ZetState.STATE_2ND_MOVE) {
            zet().app.doStandby();
        }
        zet().clearProcessingQueue();
        if (zet().system.game.stackedUnit != null) {
            while (system().state.code != ZetState.STATE_SELECT) {
                onCancel();
                zet().clearProcessingQueue();
            }
        }
    }

    private ZetState state() {
        return system().state;
    }

    private ZetSystem system() {
        return zet().system;
    }

    /**
     * Refreshes the countdown text roughly once a second instead of every frame; with 60 frames
     * per second the label changes about every 60 calls.
     */
    private void updateTimeout(float delta) {
        if (isOnline()) {
            if (timeoutUpdateTime < 1f) {
                timeoutUpdateTime += delta;
            } else {
                timeoutUpdateTime = 0.0f;
                labelTimeout.setText(GuiUtility.parseTimeout(updater.timeoutMillis));
            }
        }
    }

    /**
     * Shows the current team's player in brackets; assignments of type 2 show the robot label
     * instead of a username.
     */
    private void updateTimeoutUsername() {
        if (isOnline()) {
            int currentTeam = game().currentTeam;
            PlayerAssign player = updater.assignments[currentTeam];
            if (player.type == 2) {
                labelTimeoutUsername.setText("[" + Lang.getText("L_PLAYER_ROBOT") + "]");
            } else {
                labelTimeoutUsername.setText("[" + player.username + "]");
            }
        }
    }

    @Override
    public void act(float delta) {
        // Order per frame: viewport, renderer, message pane, engine, robot result, online polling,
        // then stage actors through super.act.
        gameViewport.update();
        gameRenderer.update(delta);
        if (!inputting) {
            messagePane.update(delta);
        }
        try {
            // The engine is held back only when a replay is both paused and not animating, so an
            // animation in progress still finishes.
            if (!zet().isReplay() || zet().app.isAnimating() || !paused) {
                zet().update(delta);
            }
        } catch (Exception e) {
            context.printException(e);
            onException(e);
        }
        // get is called only after isDone, so it returns without waiting; a null action submits
        // nothing, and the finally block clears the future so a failed task is not read again.
        if (robotCalculationResult != null && robotCalculationResult.isDone()) {
            try {
                ZetAction robotAction = robotCalculationResult.get();
                if (robotAction != null) {
                    zet().app.submitAction(robotAction);
                }
            } catch (Exception e) {
                context.printException(e);
            } finally {
                robotCalculationResult = null;
            }
        }
        if (isOnline()) {
            // Remote updates are polled only while the current team is not the local human.
            if (system().getCurrentTeamType() != EngineGlobalConst.PLAYER_HUMAN) {
                updater.update(delta);
            }
            updateTimeout(delta);
        }
        super.act(delta);
    }

    /**
     * The map and message pane are drawn in their own batch pass before super.draw, so stage
     * widgets appear above the map.
     */
    @Override
    public void draw() {
        Batch batch = getBatch();
        batch.begin();
        GuiUtility.setBatchAlpha(batch, 1.0f);
        gameRenderer.render();
        messagePane.draw(batch);
        batch.end();
        super.draw();
    }

    @Override
    public void show() {
        // Resets per-visit state (pause, input, touch, robot task, dialogs) before focusing the
        // current team and refreshing panes.
        super.show();
        paused = false;
        inputting = false;
        timeoutUpdateTime = 1.0f;
        closeAllDialogs();
        touchX = -1;
        touchY = -1;
        robotCalculationResult = null;
        Position focusPosition = zet().system.calcTeamFocus(game().currentTeam);
        gameViewport.focus(focusPosition.x, focusPosition.y);
        onStateChanged();
        checkGameOver();
        infoPane.unit = null;
        infoPane.update();
        // Online: the message button follows the socket state, this screen becomes the updater
        // listener, the socket connects for this game and any pending recorded actions are posted.
        if (isOnline()) {
            buttonMessage.setVisible(context.ws.connected());
            timeoutPane.setVisible(true);
            updateTimeoutUsername();
            updater.listener = this;
            context.ws.connect(updater.gid);
            if (zet().app.recorder.shouldSync()) {
                onSyncActions();
            }
        } else {
            timeoutPane.setVisible(false);
        }
        playbackPane.setVisible(zet().isReplay());
        buttonPlaybackControl.setIcon(assets().iconsSystem[5]);
        buttonPlaybackSkip.setVisible(false);
        Audio.playBGM();
    }

    /**
     * Reattaches the updater listener and reconnects the socket that pause may have dropped.
     */
    @Override
    public void resume() {
        if (isOnline()) {
            updater.listener = this;
            context.ws.connect(updater.gid);
        }
    }

    /**
     * Online it caches unsent actions; off desktop it also detaches the listener and disconnects,
     * except while a text prompt is open. Offline it autosaves.
     */
    @Override
    public void pause() {
        if (isOnline()) {
            onPersistMultiplayerActions();
            if (platform() != ZetPlatform.Desktop) {
                updater.listener = null;
                if (!inputting) {
                    context.ws.disconnect();
                }
            }
        } else {
            onAutoSave();
        }
    }

    /**
     * Online only stops receiving updater results; offline it autosaves as in pause.
     */
    @Override
    public void hide() {
        if (isOnline()) {
            updater.listener = null;
        } else {
            onAutoSave();
        }
    }

    /**
     * Stage widgets get the event first; only pointer 0 inside the map area starts a map press,
     * and returning true claims the gesture.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (super.touchDown(screenX, screenY, pointer, button)) return true;
        if (pointer != 0) return false;
        if (isInsideViewport(screenX, screenY)) {
            if (gameViewport.isWithinViewportArea(screenX, screenY)) {
                touchX = screenX;
                touchY = screenY;
                dragX = screenX;
                dragY = screenY;
                return true;
            }
        }
        return false;
    }

    /**
     * Pans by the change since the last drag event: moving from x 200 to x 180 passes an x offset
     * of 20 to the viewport. The action pane is moved to stay with the map.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (super.touchDragged(screenX, screenY, pointer)) return true;
        if (pointer != 0) return false;
        int offsetX = dragX - screenX;
        int offsetY = dragY - screenY;
        gameViewport.drag(offsetX, offsetY);
        dragX = screenX;
        dragY = screenY;
        if (actionPane.isVisible()) {
            actionPane.updatePosition();
        }
        return true;
    }

    /**
     * A release outside the map area, or after dragging more than a quarter tile (16 pixels at ts
     * 64), counts as a pan and is not a tap.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (super.touchUp(screenX, screenY, pointer, button)) return true;
        if (pointer != 0) return false;
        if (!gameViewport.isWithinViewportArea(screenX, screenY)
                || getDragDistance() > gameViewport.ts() / 4.0f) {
            this.touchX = -1;
            this.touchY = -1;
            return false;
        }
        // Left button: the map position is cut to whole cells, the cursor is moved, and the tap is
        // dispatched only when the player may act.
        if (button == 0) {
            Vector2 mapCoord_f = gameViewport.toMapPosition(screenX, screenY);
            int map_x = (int) mapCoord_f.x;
            int map_y = (int) mapCoord_f.y;
            boolean focus = gameViewport.setCursorPosition(map_x, map_y);
            if (canOperate()) {
                onClick(map_x, map_y, focus);
            }
        }
        // Right button acts as cancel.
        if (button == 1) {
            if (canOperate()) {
                onCancel();
            }
        }
        // Clearing the press lets onMapFocusRequested move the view again.
        this.touchX = -1;
        this.touchY = -1;
        return true;
    }

    /**
     * Lays out the corner controls mirrored for the chosen hand; the pane is cleared first so
     * repeated calls do not add cells twice. The timeout pane takes the width left after three
     * tile-sized buttons.
     */
    @Override
    public void onHandChanged() {
        super.onHandChanged();
        shortcutPane.clear();
        if (leftHand) {
            buttonMenu.setBounds(0.0f, getHeight() - iph - ts, ts, ts);
            shortcutPane.add(buttonHelp).size(ts, ts);
            shortcutPane.add(buttonGameState).size(ts, ts);
            shortcutPane.add(buttonMessage).size(ts, ts);
            shortcutPane.add(timeoutPane.right()).size(getWidth() - ts * 3, ts);
            playbackPane.setPosition(getWidth() - ts * 2, ts);
        } else {
            buttonMenu.setBounds(getWidth() - ts, getHeight() - iph - ts, ts, ts);
            shortcutPane.add(timeoutPane.left()).size(getWidth() - ts * 3, ts);
            shortcutPane.add(buttonMessage).size(ts, ts);
            shortcutPane.add(buttonGameState).size(ts, ts);
            shortcutPane.add(buttonHelp).size(ts, ts);
            playbackPane.setPosition(0.0f, ts);
        }
    }

    /**
     * ZetListener methods
     */

    @Override
    public void onUnitOperationFinished() {

    }

    /**
     * If the message dialog is already visible it is shown again rather than opened as a second
     * instance.
     */
    @Override
    public void onDialogMessageSubmitted() {
        if (dialogMessage.isVisible()) {
            dialogMessage.show();
        } else {
            showDialog(dialogMessage);
        }
    }

    /**
     * Online, a turn end or surrender made by the local human triggers posting the recorded
     * actions.
     */
    @Override
    public void onEventSubmitted(ZetEvent e) {
        if (isOnline() && system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN) {
            if (e.op == ZetEvent.Op.NEXT_TURN || e.op == ZetEvent.Op.SURRENDER) {
                onSyncActions();
            }
        }
    }

    /**
     * Debug builds also echo the message to standard error.
     */
    @Override
    public void onLogRequested(String message) {
        if (context.args.debug) {
            System.err.println(message);
        }
        messagePane.add(message, skin());
        messagePane.show();
    }

    /**
     * Ignored while a finger is down. Centring requests always move the view; other requests move
     * it only in a replay or when the current team is not the local human.
     */
    @Override
    public void onMapFocusRequested(int x, int y, boolean center) {
        if (touchX + touchY < 0) {
            if (!(!center && !zet().isReplay() && system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN)) {
                gameViewport.focus(x, y);
            }
        }
    }

    /**
     * Objectives open only outside a replay and only for human, robot or remote team types.
     */
    @Override
    public void onObjectivesRequested() {
        if (!zet().isReplay()) {
            int teamType = zet().system.getCurrentTeamType();
            if (teamType == EngineGlobalConst.PLAYER_HUMAN || teamType == EngineGlobalConst.PLAYER_ROBOT || teamType == EngineGlobalConst.PLAYER_REMOTE) {
                showDialog(dialogObjectives);
            }
        }
    }

    /**
     * Runs after the engine drains its queue: refreshes controls, recomputes the path preview
     * under the cursor, starts any pending robot task, checks for game over unless a message is
     * showing, and online records actions only during human turns.
     */
    @Override
    public void onProcessingFinished() {
        actionPane.update();
        statusBar.setTouchable(canMenuOperate() ? Touchable.enabled : Touchable.disabled);
        if (!context.args.debug) {
            buttonMessage.setTouchable(!isOnline() && zet().isProcessing() ? Touchable.disabled : Touchable.enabled);
        }
        system().calcMovePath(gameViewport.getCursorMapX(), gameViewport.getCursorMapY());
        Callable<ZetAction> pendingTask = zet().app.consumeRobotTask();
        if (pendingTask != null) {
            robotCalculationResult = context.postAsync(pendingTask);
        }
        if (!zet().app.isMessaging()) {
            checkGameOver();
        }
        if (isOnline()) {
            boolean recording = system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN;
            zet().app.recorder.enabled = recording;
            // Recording is reset on non-human turns so remote or robot actions are never posted as
            // this player's.
            if (!recording) {
                zet().app.recorder.reset();
            }
        }
        updateTimeoutUsername();
    }

    /**
     * Lighter refresh than onProcessingFinished: it also updates the information pane but starts
     * no robot task and checks no game over.
     */
    @Override
    public void onStateChanged() {
        actionPane.update();
        infoPane.update();
        statusBar.setTouchable(canMenuOperate() ? Touchable.enabled : Touchable.disabled);
        if (!context.args.debug) {
            buttonMessage.setTouchable(!isOnline() && zet().isProcessing() ? Touchable.disabled : Touchable.enabled);
        }
        updateTimeoutUsername();
    }

    /**
     * {@link ZetWebSocket.Listener} methods
     */

    @Override
    public void onSocketConnect() {
        // On connect the chat becomes usable, and if it is the local human's turn with an idle
        // engine, the latest game update is pulled at once.
        onLogRequested(Lang.getText("M_INFO_CONNECTED_TO_CHAT"));
        buttonMessage.setVisible(true);
        if (system().getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN && !zet().isProcessing()) {
            onGameUpdate();
        }
    }

    @Override
    public void onGameMessage(String msg) {
        onLogRequested(msg);
    }

    /**
     * Asks the updater to fetch at once instead of waiting for its next poll.
     */
    @Override
    public void onGameUpdate() {
        updater.updateNow();
    }

    /**
     * After the room closes chat is hidden, and one last update is pulled to apply any final
     * actions.
     */
    @Override
    public void onGameClose() {
        onLogRequested(Lang.getText("M_INFO_ROOM_CLOSED"));
        buttonMessage.setVisible(false);
        onGameUpdate();
    }

    @Override
    public void onSocketDisconnect(int error) {
        onLogRequested(Lang.getText("M_INFO_DISCONNECTED"));
        buttonMessage.setVisible(false);
    }

    /**
     * {@link MultiplayerUpdater.Listener} methods
     */

    @Override
    public void onUpdateSuccess(GameUpdate result) {
        // Remote actions are queued into the engine in server order; a closed game is reported
        // after they are submitted.
        zet().app.submitActions(Arrays.asList(result.actions));
        if (result.status == GameStatus.CLOSED) {
            onLogRequested(Lang.getText("M_INFO_ROOM_CLOSED"));
        }
    }

    /**
     * Out-of-sync is treated as fatal and leads back through onReturn once dismissed; any other
     * failure is only logged to the message pane.
     */
    @Override
    public void onUpdateFail(int code) {
        if (code == NetworkCodes.ERROR_OUT_OF_SYNC) {
            showNotification(false, Lang.getText("M_INFO_OUT_OF_SYNC")).setCancelAction(new Callback() {
                @Override
                public void call() {
                    onReturn();
                }
            });
        } else {
            onLogRequested(Lang.getText("M_INFO_SYNC_FAIL"));
        }
    }

}
