/*
 * End-to-end campaign test on the live game window, driven through GameHarness so game state is
 * read with call and changed with run or act, only ever on the render thread. It reads each stage
 * message, then plays team 0 with a greedy per-unit loop and ends every turn until a winner is
 * set. It then checks the cleared stage, the saved progress and the recorded walkthrough. Last, it
 * goes back to the campaign list and replays that walkthrough: it pauses, skips one turn, resumes,
 * and skips to the end.
 */
package net.albetix.zet.gui;

import static net.albetix.zet.gui.GameHarness.await;
import static net.albetix.zet.gui.GameHarness.call;
import static net.albetix.zet.gui.GameHarness.run;
import static net.albetix.zet.gui.Taps.back;
import static net.albetix.zet.gui.Taps.button;
import static net.albetix.zet.gui.Taps.field;
import static net.albetix.zet.gui.Taps.find;
import static net.albetix.zet.gui.Taps.ok;
import static net.albetix.zet.gui.Taps.shown;
import static net.albetix.zet.gui.Taps.tap;
import static net.albetix.zet.gui.Taps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.BeforeClass;
import org.junit.Test;

import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.dialog.CampaignMessageDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.widget.StringList;

/**
 * Campaign "frontier", stage 1 (The Valley) played to its end while logged in: its messages, the
 * win, stage 2 unlocked, and the recorded walkthrough replayed with the replay controls. The test
 * plays the bandits (team 1) itself and only ends their turns, so the stage plays the same in
 * every run.
 */
public class CampaignJobTest {

    private static ZetApplication app;
    private static Zet zet;

    @BeforeClass
    public static void start() throws Exception {
        // The harness keeps one game per JVM, so whatever this test leaves behind stays in that
        // shared game.
        app = GameHarness.startLoggedIn();
        zet = app.zet;
    }

    @Test
    public void stageOnePlayedToItsEndUnlocksStageTwoAndReplays() throws Exception {
        tap(button("L_CAMPAIGN"));
        ok();
        // Before stage 1 is won, the stage list holds one entry.
        assertEquals(1, stages().getItems().size);
        ok();
        // Waits for the game screen and for the engine to report the game started.
        await(() -> app.getScreen() instanceof GameScreen && zet.system.checkGameStarted());
        GameScreen game = call(() -> (GameScreen) app.getScreen());
        run(() -> zet.system.game.teamTypes[1] = 1);

        // field reads the screen's private dialog by name.
        CampaignMessageDialog message = field(game, "dialogMessage");
        await(() -> zet.app.isMessaging() && message.isVisible());
        List<String> shown = new ArrayList<>();
        // Each pass records the message text, checks that a label with that text is on screen, and
        // dismisses it with ok; the loop ends once the engine stops messaging.
        while (call(() -> zet.app.isMessaging())) {
            shown.add(Lang.getText(call(() -> zet.app.getCurrentDialogMessage().key)));
            assertNotNull(find(shown.get(shown.size() - 1)));
            ok();
        }
        // The stage's first message key shows as the second message, so another message comes
        // before it.
        assertEquals(Lang.getText("frontier_STAGE_1_MESSAGE_1"), shown.get(1));
        closeObjectives();

        // At most 40 turns, stopping early once a winner is set.
        for (int turn = 0; turn < 40 && call(() -> zet.system.game.winner < 0); turn++) {
            if (call(() -> zet.system.game.currentTeam == 0)) {
                playTurn();
            }
            // playTurn may end the game, so the turn is ended only while there is no winner.
            if (call(() -> zet.system.game.winner < 0)) {
                act(() -> zet.app.doEndTurn());
            }
        }
        // The next-stage button appears once the win is shown.
        await(() -> shown(Lang.getText("L_NEXT_STAGE")) != null);
        assertTrue(call(() -> zet.system.checkStageCleared()));
        // The scenario's progress becomes 1, and walkthrough 0 is saved.
        assertEquals(1, (int) call(() -> app.preferences.getScenarioProgress(app.registry.scenarioGet("frontier"))));
        assertNotNull(app.files.loadWalkthrough("frontier", 0));

        tap(button("L_MAIN_MENU"));
        await(() -> app.getScreen() instanceof MainScreen);
        tap(button("L_CAMPAIGN"));
        ok();
        // Clearing stage 1 adds stage 2 to the list.
        assertEquals(2, stages().getItems().size);

        tap(button("L_LOCAL_RECORD"));
        tap(button("L_REPLAY"));
        await(() -> app.getScreen() instanceof GameScreen && zet.isReplay());
        game = call(() -> (GameScreen) app.getScreen());
        // The replay shows the stage messages again, and they are dismissed before the controls
        // are used.
        await(() -> zet.app.isMessaging());
        while (call(() -> zet.app.isMessaging())) {
            ok();
        }
        Actor control = field(game, "buttonPlaybackControl"), skip = field(game, "buttonPlaybackSkip");
        // The first tap pauses playback, which shows the skip button.
        tap(control);
        assertTrue(call(() -> (Boolean) field(app.getScreen(), "paused") && skip.isVisible()));
        int turn = call(() -> zet.system.game.turn);
        // Each tap on skip advances the replay, with up to 20 taps allowed to reach the next turn.
        for (int i = 0; i < 20 && call(() -> zet.system.game.turn) == turn; i++) {
            tap(skip);
        }
        assertEquals(turn + 1, (int) call(() -> zet.system.game.turn));
        // Resuming hides skip, and playback alone then reaches the following turn.
        tap(control);
        assertFalse(call(skip::isVisible));
        await(() -> zet.system.game.turn == turn + 2);
        // Paused again, skip runs the replay on until a winner is set, at most 200 taps.
        tap(control);
        for (int i = 0; i < 200 && call(() -> zet.system.game.winner < 0); i++) {
            tap(skip);
        }
        assertTrue(call(() -> zet.system.checkStageCleared()));
    }

    private static StringList<?> stages() throws Exception {
        // The stage list of the dialog on top.
        return call(() -> field(top(), "listStages"));
    }

    private static void closeObjectives() throws Exception {
        // The objectives dialog follows the messages, and back closes it.
        await(() -> shown(Lang.getText("L_OBJECTIVES")) != null);
        back();
    }

    private static void idle() throws Exception {
        await(() -> !zet.isProcessing() && !zet.app.isMessaging());
    }

    private static void act(Runnable step) throws Exception {
        // Waiting for idle after each step makes the next read see that step's outcome.
        run(step);
        idle();
    }

    /**
     * The commander recruits archers while bandits are left, then takes their castle; every other
     * unit moves to where it can strike the nearest bandit, from afar where it can, and strikes.
     */
    private static void playTurn() throws Exception {
        // The castle the commander heads for once no bandits are left.
        Position castle = call(() -> zet.system.map.positionGet(8, 3));
        // Each pass handles one unit; the loop ends when no fitting unit of team 0 can act, or
        // when the game is won.
        while (true) {
            List<Position> enemies = call(() -> units(1));
            ZetUnit commander = call(() -> zet.system.getCommander(0));
            // Recruiting needs bandits still on the map, the commander on (1, 3), a passing
            // checkRecruit and nothing already stacked.
            boolean recruit = call(() -> !enemies.isEmpty() && commander.position.equals(1, 3)
                    && zet.system.checkRecruit(1, 1, 3) && zet.system.game.stackedUnit == null);
            if (recruit) {
                act(() -> zet.app.doRecruit(1, 1, 3));
            } else {
                Position next = call(() -> {
                    for (Position p : units(0)) {
                        ZetUnit unit = zet.system.getUnit(p);
                        // Comparing the two booleans picks non-commander units while bandits
                        // remain, and only the commander once they are gone.
                        if (zet.system.checkUnitAccessible(unit) && (unit == commander) == enemies.isEmpty()) return p;
                    }
                    return null;
                });
                // No fitting accessible unit ends the turn.
                if (next == null) return;
                act(() -> zet.app.doSelect(next.x, next.y, true));
            }
            Position goal = call(() -> {
                ZetUnit unit = zet.system.getSelectedUnit();
                int x = unit.position.x, y = unit.position.y;
                Position target = castle;
                // The first bandit always replaces the castle as target, then any closer bandit
                // replaces it; with no bandits the castle stays the target.
                for (Position e : enemies) {
                    if (target == castle || zet.system.getRange(e.x, e.y, x, y)
                            < zet.system.getRange(target.x, target.y, x, y)) target = e;
                }
                Position best = unit.position;
                int bestScore = Integer.MIN_VALUE;
                // Scoring: 1000 for a cell the unit can strike the target from, 100 more if that
                // strike is from over one tile, minus the distance. A cell in range at 2 scores
                // 1098, an adjacent one 999, and an out-of-range cell at 3 scores -3, so ranged
                // strikes win, then any strike, then the nearest cell.
                for (Position p : zet.system.state.OPA.positionsMove) {
                    int d = zet.system.getRange(p.x, p.y, target.x, target.y);
                    // With no bandits nothing strikes, so only the distance to the castle counts.
                    boolean strikes = !enemies.isEmpty() && d >= zet.system.getUnitRangeMin(unit) && d <= zet.system.getUnitRangeMax(unit);
                    int score = (strikes ? 1000 : 0) + (strikes && d > 1 ? 100 : 0) - d;
                    if (score > bestScore) {
                        bestScore = score;
                        best = p;
                    }
                }
                return best;
            });
            act(() -> zet.app.doMove(goal.x, goal.y));
            // Action state 1 fills positionsAction, and the first listed cell holding a bandit is
            // attacked.
            act(() -> zet.app.beginActionState(1));
            Position target = call(() -> {
                for (Position p : zet.system.state.OPA.positionsAction) {
                    ZetUnit unit = zet.system.getUnit(p);
                    if (unit != null && unit.team == 1) return p;
                }
                return null;
            });
            if (target != null) {
                act(() -> zet.app.doAction(target.x, target.y));
            } else {
                // With no bandit in reach, the action state is left first; then the unit occupies
                // its cell if it can, or stands by.
                act(() -> zet.app.cancelActionState());
                act(() -> {
                    if (zet.system.checkOccupy(zet.system.getSelectedUnit(), goal.x, goal.y)) {
                        zet.app.doOccupy();
                    } else {
                        zet.app.doStandby();
                    }
                });
            }
            if (call(() -> zet.system.game.winner >= 0)) return;
        }
    }

    /**
     * Cells in the map's iteration order that hold a unit of the given team.
     */
    private static List<Position> units(int team) {
        List<Position> positions = new ArrayList<>();
        for (Position p : zet.system.map) {
            ZetUnit unit = zet.system.getUnit(p);
            if (unit != null && unit.team == team) positions.add(p);
        }
        return positions;
    }
}
