/*
 * Opens game screens for campaign stages and for multiplayer games and replays. Each entry point
 * builds a configuration and picks the task handed to gotoGameScreen that feeds recorded actions
 * to the engine. Campaign starts load their map and controller script from the scenario files.
 * Multiplayer entry first fetches the game instance from the network and branches on its status.
 * Recorded and closed games submit every stored action in one batch. A started multiplayer game
 * splits its actions at the stored cursor and may resume locally cached actions.
 */
package net.albetix.zet.gui.util;

import java.util.Arrays;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.script.ScriptReadable;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationFiles;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.PlayerAssign;

public class GameUtility {

    /**
     * A loading indicator stays up until the API answers, and both outcomes stop it. OPEN games go
     * to the preparation screen, STARTED games are joined and CLOSED games are replayed.
     */
    public static void enterMultiplayerGame(final ZetScreen screen, String game_id) {
        screen.startLoading(Lang.getText("L_CONNECTING"));
        screen.context.network.apiGameGet(game_id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet payload) {
                screen.stopLoading();
                GameInstance gi = payload.getObject("g", GameInstance.class);
                switch (gi.status) {
                    case OPEN:
                        screen.context.gotoMultiplayerPrepareScreen(gi);
                        break;
                    case STARTED:
                        startMultiplayerGame(screen, gi);
                        break;
                    case CLOSED:
                        startMultiplayerReplay(screen, gi);
                        break;
                }
            }

            @Override
            public void onFail(int code) {
                screen.stopLoading();
                // Network failures are reported with an empty parameter map.
                screen.onNetworkError(code, new AppendableMap());
            }
        });
    }

    /**
     * Builds a non-replay configuration from the application runtime and takes the robot damage
     * reduction from user preferences. Any exception while building or loading is printed and
     * shown as an error on the current screen instead of propagating.
     */
    public static void startCampaignLocal(ZetScreen screen, String campaign_id, int stage_number) {
        ZetApplication context = screen.context;
        CampaignScenario scenario = context.registry.scenarioGet(campaign_id);
        try {
            ZetConfiguration configuration = ZetConfiguration.create(context.runtime, new ZetRule(), false);
            ZetMapPrototype map = CompatibleMapReader.read(context.files.getScenarioMapFile(scenario.id, stage_number));
            configuration.map = map;
            configuration.stageCode = campaign_id;
            configuration.stageNumber = stage_number;
            configuration.rule.reductionRobotDamage = context.preferences.getDamageReduction().getPercentage();
            scenario.stages[stage_number].initTeams(configuration);
            ScriptReadable controller_script = context.files.readControllerScript(scenario.id, stage_number);
            // Ranking follows the stage's own ranked flag, and no post-init task is passed.
            context.gotoGameScreen(configuration, controller_script, null, scenario.stages[stage_number].ranked);
        } catch (Exception ex) {
            context.printException(ex);
            screen.showError(ex);
        }
    }

    /**
     * Replays a recorded campaign run with the configuration flagged as replay. A null runtime
     * falls back to the application's, and a seed of zero or less keeps the seed the configuration
     * was created with. The recorded actions are submitted by the post-init task, and the run is
     * never ranked.
     */
    public static void startCampaignRecord(ZetScreen screen, String campaign_id, int stage_number, long seed, ZetRuntime runtime, ZetAction[] actions) {
        ZetApplication context = screen.context;
        CampaignScenario scenario = context.registry.scenarioGet(campaign_id);
        try {
            ZetConfiguration configuration = ZetConfiguration.create(
                    runtime == null ? screen.context.runtime : runtime, new ZetRule(), true);
            ZetMapPrototype map = CompatibleMapReader.read(context.files.getScenarioMapFile(scenario.id, stage_number));
            configuration.map = map;
            if (seed > 0) {
                configuration.seed = seed;
            }
            configuration.stageCode = campaign_id;
            configuration.stageNumber = stage_number;
            // force reduction to 0 in replay
            configuration.rule.reductionRobotDamage = 0;
            scenario.stages[stage_number].initTeams(configuration);
            ScriptReadable controller_script = context.files.readControllerScript(scenario.id, stage_number);
            context.gotoGameScreen(configuration, controller_script, new PendingActionsPostInitTask(actions), false);
        } catch (Exception ex) {
            context.printException(ex);
            screen.showError(ex);
        }
    }

    /**
     * Maps each of the MAX_TEAMS assignment slots to a local player kind. Type 0 becomes no
     * player, a slot whose uid matches the stored preference UID becomes human, and every other
     * filled slot is remote. The result is written into gi.config, which is then passed to the
     * game screen.
     */
    public static void startMultiplayerGame(final ZetScreen screen, final GameInstance gi) {
        String uid = screen.context.preferences.getUID();
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            PlayerAssign assign = gi.assignments[i];
            if (assign.type == 0) {
                gi.config.teamAssigns[i] = EngineGlobalConst.PLAYER_NONE;
            } else {
                if (uid.equals(assign.uid)) {
                    gi.config.teamAssigns[i] = EngineGlobalConst.PLAYER_HUMAN;
                } else {
                    gi.config.teamAssigns[i] = EngineGlobalConst.PLAYER_REMOTE;
                }
            }
        }
        // When actions remain beyond the cursor, the player chooses: confirming starts with replay
        // false, and cancelling starts with replay true so the actions after the cursor are
        // submitted separately.
        if (gi.actionCursor < gi.actions.length) {
            screen.showConfirm(Lang.getText("M_CONFIRM_SKIP_REPLAY"))
                    .setConfirmAction(new Callback() {
                        @Override
                        public void call() {
                            startMultiplayerGame(screen, gi, false);
                        }
                    }).setCancelAction(new Callback() {
                @Override
                public void call() {
                    startMultiplayerGame(screen, gi, true);
                }
            });
        } else {
            startMultiplayerGame(screen, gi, false);
        }
    }

    /**
     * The controller script is found through the mod id registered for the game's stage code and
     * stage number.
     */
    private static void startMultiplayerGame(
            final ZetScreen screen, final GameInstance gi, boolean replay) {
        ZetApplicationFiles files = screen.context.files;
        String campaign_id = screen.context.registry.modGet(
                gi.config.stageCode, gi.config.stageNumber).id;
        screen.context.gotoGameScreen(gi, gi.config,
                files.readControllerScript(campaign_id, gi.config.stageNumber),
                new MultiplayerGamePostInitTask(gi, replay), false);
    }

    /**
     * The instance id is cleared before the screen is entered, and the post-init task submits
     * every stored action.
     */
    private static void startMultiplayerReplay(final ZetScreen screen, final GameInstance gi) {
        ZetApplicationFiles files = screen.context.files;
        String campaign_id = screen.context.registry.modGet(
                gi.config.stageCode, gi.config.stageNumber).id;
        gi.id = null;
        gi.config.replay = true; //force the game to be a replay game
        screen.context.gotoGameScreen(gi, gi.config,
                files.readControllerScript(campaign_id, gi.config.stageNumber),
                new PendingActionsPostInitTask(gi.actions), false);
    }

    /**
     * When run, submits the stored action array to the engine app as a single list.
     */
    private static class PendingActionsPostInitTask implements PostGameInitializeTask {

        private final ZetAction[] actions;

        private PendingActionsPostInitTask(ZetAction[] actions) {
            this.actions = actions;
        }

        @Override
        public void run(ZetApplication context) {
            context.zet.app.submitActions(Arrays.asList(actions));
        }

    }

    /**
     * Rebuilds a multiplayer game's state from the server's action list and, where a file exists
     * for the game id, from locally cached actions.
     */
    private static class MultiplayerGamePostInitTask implements PostGameInitializeTask {

        private final GameInstance gi;
        private final boolean replay;

        private MultiplayerGamePostInitTask(GameInstance gi, boolean replay) {
            this.gi = gi;
            this.replay = replay;
        }

        @Override
        public void run(ZetApplication context) throws Exception {
            // Declared outside the try so the catch can tell whether cached actions were loaded.
            ZetAction[] cached_actions = null;
            try {
                ZetAction[] completed_actions, pending_actions;
                // For example, 10 actions with cursor 7 and replay true give 7 completed actions
                // (indices 0 to 6) and 3 pending ones (7 to 9). In every other case all actions
                // count as completed and the cache file for the game id is loaded instead.
                if (gi.actionCursor < gi.actions.length && replay) {
                    completed_actions = Arrays.copyOfRange(gi.actions, 0, gi.actionCursor);
                    pending_actions = Arrays.copyOfRange(gi.actions, gi.actionCursor, gi.actions.length);
                } else {
                    completed_actions = gi.actions;
                    cached_actions = context.files.loadMultiplayerCachedActions(gi.id);
                    pending_actions = null;
                }
                // Nothing is submitted when there are no completed, pending or cached actions.
                if (completed_actions.length > 0 || pending_actions != null || cached_actions != null) {
                    context.zet.app.submitActions(Arrays.asList(completed_actions));
                    context.zet.clearProcessingQueue();
                    if (pending_actions != null) { // the game is replaying
                        context.zet.app.submitActions(Arrays.asList(pending_actions));
                    } else if (cached_actions != null) { // the cached action file exists
                        // Cached actions are submitted with recording enabled only when the
                        // current team is a local human; otherwise the cache file is deleted
                        // unused.
                        if (context.zet.system.getCurrentTeamType() == EngineGlobalConst.PLAYER_HUMAN) {
                            context.zet.app.recorder.enabled = true;
                            context.zet.app.submitActions(Arrays.asList(cached_actions));
                            context.zet.clearProcessingQueue();
                        } else {
                            context.files.deleteMultiplayerCachedActionsFile(gi.id);
                        }
                    }
                }
            } catch (Exception ex) {
                // If anything fails after cached actions were loaded, the recorder is reset and
                // disabled and the cache file deleted before rethrowing, so the same cache is not
                // loaded again.
                if (cached_actions != null) {
                    context.zet.app.recorder.reset();
                    context.zet.app.recorder.enabled = false;
                    context.files.deleteMultiplayerCachedActionsFile(gi.id);
                }
                throw ex;
            }
        }

    }
}
