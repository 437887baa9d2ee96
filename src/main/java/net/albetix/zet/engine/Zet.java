/*
 * Top-level engine object that wires the app interface, system, control unit, logic unit and stage
 * objects together and drives them. A game starts either from a configuration or from a serialized
 * store; both paths reset every part, load the runtime, evaluate the script and then build or load
 * the map, game and state. After that, update advances one thing per call: dialog messages block
 * everything, animation runs before queued control-unit work, and the robot is started once
 * processing ends. The replay flag set at start decides whether a store can be made, whether
 * skipping works and whether the robot is started.
 */
package net.albetix.zet.engine;

import net.albetix.zet.engine.animation.AnimationController;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.persist.ZetStore;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.script.ScriptReadable;
import net.albetix.zet.engine.stage.DialogMessageController;
import net.albetix.zet.engine.system.Position;

import org.mozilla.javascript.ScriptableObject;

public class Zet {

    public final Object LOCK = new Object();

    final boolean debug;
    /**
     * Set only by the configuration path of initialize; the store path always clears it.
     */
    private boolean replay;

    public final ZetAppInterface app;
    public final ZetSystem system;

    final ZetControlUnit CU;
    final ZetLogicUnit LU;

    public final ZetStageContext stage;
    public final ZetStageController controller;

    public Zet(ZetRobotProvider robotProvider, AnimationController animationController, DialogMessageController messageController, boolean debug) {
        this.debug = debug;
        this.app = new ZetAppInterface(this, robotProvider, animationController, messageController);
        this.system = new ZetSystem();

        this.CU = new ZetControlUnit(this);
        this.LU = new ZetLogicUnit(this);
        this.stage = new ZetStageContext(this);
        this.controller = new ZetStageController(this);
    }

    /**
     * Drains messages, animation and queued work in one call by stepping each with a delta of 1
     * until none is left. Each pass handles one source, in this priority: message, then animation,
     * then control unit. The saved animation flag is put back on both the normal and the rethrow
     * exit. With suppressException true, a failing CU step is swallowed and the loop goes on.
     */
    public void clearProcessingQueue(boolean suppressException) {
        boolean savedAnimationState = app.isAnimationEnabled();
        app.setAnimationEnabled(false);
        while (true) {
            boolean messaging = app.isMessaging();
            boolean processing = this.isProcessing();
            if (!messaging && !processing) break;
            if (messaging) {
                app.nextMessage();
            } else if (app.isAnimating()) {
                app.update(1);
            } else if (CU.isProcessing()) {
                try {
                    CU.update(1);
                } catch (RuntimeException e) {
                    if (!suppressException) {
                        app.setAnimationEnabled(savedAnimationState);
                        throw e;
                    }
                }
            }
        }
        // After the drain, a robot turn gets its calculation started, except during a replay.
        if (!replay && system.getCurrentTeamType() == EngineGlobalConst.PLAYER_ROBOT) {
            app.startRobotCalculation();
        }
        app.setAnimationEnabled(savedAnimationState);
    }

    public void clearProcessingQueue() {
        clearProcessingQueue(false);
    }

    /**
     * Serializes runtime, map, game and state separately; calling it during a replay throws
     * IllegalStateException.
     */
    public ZetStore createStore() {
        if (replay) {
            throw new IllegalStateException();
        }

        ZetStore store = new ZetStore();
        store.versionCore = EngineGlobalConst.VERSION;
        // The shell version written here is the highest one the store path of initialize accepts.
        store.versionShell = 400;
        store.runtime = ZetVes.INSTANCE.toBytes(system.runtime);
        store.map = ZetVes.INSTANCE.toBytes(system.map);
        store.game = ZetVes.INSTANCE.toBytes(system.game);
        store.state = ZetVes.INSTANCE.toBytes(system.state);
        return store;
    }

    /**
     * The order matters: the runtime is set before the script is evaluated, the map is built
     * before the game, and the state is sized from the map's width and height.
     */
    public void initialize(ZetConfiguration configuration, ScriptReadable script, ScriptableObject binder) {
        reset();
        replay = configuration.replay;
        system.runtime.set(configuration.runtime);
        controller.evaluate(script, binder);
        system.map = system.createMap(configuration.map);
        system.game = system.createGame(configuration.seed, configuration.rule,
                configuration.teamGolds, configuration.teamAssigns, configuration.teamAlliances,
                configuration.teamOccupancyCaps
        );
        system.state = new ZetState();
        system.state.init(system.map.width, system.map.height);
        // Initial teams are validated only for a negative stage number.
        if (configuration.stageNumber < 0) {
            system.validateInitialTeams();
        }

        controller.onCreateRule();

        system.setStageCode(configuration.stageCode);
        system.setStageNumber(configuration.stageNumber);

        system.initialize();

        // A fresh game queues a game-start event; the store path never does.
        CU.submitEvent(ZetEvent.gameStart());
    }

    public void initialize(ZetStore store, ScriptReadable script, ScriptableObject binder) {
        // The core version must match exactly, while the shell version only must not exceed 400; a
        // store with shell 401 is rejected, and one with shell 400 or lower passes.
        if (EngineGlobalConst.VERSION != store.versionCore ||
                400 < store.versionShell) {
            throw new ZetCoreException(ZetCoreCode.VERSION, "VER-ERROR");
        }
        reset();
        replay = false;

        system.runtime.set(ZetVes.INSTANCE.fromBytes(store.runtime, ZetRuntime.class));

        controller.evaluate(script, binder);

        system.map = ZetVes.INSTANCE.fromBytes(store.map, ZetMap.class);
        system.game = ZetVes.INSTANCE.fromBytes(store.game, ZetGame.class);
        system.state = ZetVes.INSTANCE.fromBytes(store.state, ZetState.class);

        // The deserialized starting position is replaced by whatever the map returns for the same
        // coordinates. The selected position is replaced by the selected unit's own position, so
        // both point back into the loaded map and game.
        Position positionStarting = system.state.positionStarting;
        if (positionStarting != null) {
            system.state.positionStarting = system.map.positionGet(positionStarting.x, positionStarting.y);
        }
        if (system.state.positionSelected != null) {
            system.state.positionSelected = system.getSelectedUnit().position;
        }

        system.initialize();
    }

    public boolean isProcessing() {
        return app.isAnimating() || CU.isProcessing();
    }

    public boolean isReplay() {
        return replay;
    }

    public void reset() {
        app.reset();
        CU.reset();

        controller.reset();
        system.reset();
    }

    /**
     * Does nothing outside replay.
     */
    public void skip() {
        if (replay) {
            CU.skip();
        }
    }

    /**
     * Only one of animation or CU work advances per call, and neither advances while a message is
     * showing. The finish handling runs only on the call where work was done and nothing is left.
     * For example, a frame that plays the last animation step, with an empty CU queue, fires the
     * finish event once; later idle frames do not.
     */
    public void update(float delta) {
        boolean processing = false;
        if (!app.isMessaging()) {
            if (app.isAnimating()) {
                app.update(delta);
                processing = true;
            } else if (CU.isProcessing()) {
                CU.update(delta);
                processing = true;
            }
        }
        if (processing && !isProcessing()) {
            if (!replay && !app.isMessaging() &&
                    system.getCurrentTeamType() == EngineGlobalConst.PLAYER_ROBOT) {
                app.startRobotCalculation();
            }
            app.fireProcessingFinishEvent();
        }
    }

}
