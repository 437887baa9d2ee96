package net.albetix.zet.engine;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.ScriptableObject;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.persist.ZetStore;
import net.albetix.zet.engine.script.EmbeddedScript;
import net.albetix.zet.shared.robot.MeaBot;

/**
 * Plays a skirmish through Zet as the GUI drives it: a human team 0 against a MeaBot team 1.
 */
public class GamePlayTest {

    private static final String[] MAP = {
            "v....",
            ".....",
            "A...B",
            ".....",
            "....b"};

    private ScriptableObject scope;

    @Before
    public void enter() {
        // The GUI keeps a context entered on its render thread and builds the shared scope there.
        scope = EmbeddedScript.enter(true).initSafeStandardObjects();
    }

    @After
    public void exit() {
        EmbeddedScript.exit();
    }

    private Zet newZet() {
        return new Zet(MeaBot::new, null, null, false);
    }

    @Test
    public void playsTurnsAgainstRobotAndRestoresFromStore() throws Exception {
        Zet zet = newZet();
        zet.initialize(TestData.config(MAP, new int[]{1, 2, 0, 0, 0, 0},
                9, 0, 0, 1, 2, 9, 1, 0, 3, 2, 0, 1, 0, 4, 4), TestData.EMPTY_SCRIPT, scope);
        zet.clearProcessingQueue();
        ZetSystem system = zet.system;
        // turn start income: castle 100 + commander 50
        assertEquals(650, system.game.teamGolds[0]);

        zet.app.doSelect(1, 2, true);
        zet.clearProcessingQueue();
        assertEquals(1, system.state.code);
        zet.app.doMove(2, 2);
        zet.clearProcessingQueue();
        zet.app.beginActionState(1);
        zet.app.doAction(3, 2);
        zet.clearProcessingQueue();
        ZetUnit commander = system.getUnit(2, 2), enemy = system.getUnit(3, 2);
        // 55 attack against 15 defence both ways, the counter included
        assertEquals(60, enemy.hitPoint);
        assertEquals(60, commander.hitPoint);
        assertTrue(commander.standby);
        assertEquals(system.game.rule.expAttack, commander.experience);
        assertEquals(system.game.rule.expCounter, enemy.experience);

        zet.app.doRecruit(TestData.SOLDIER, 0, 2);
        zet.clearProcessingQueue();
        assertEquals(500, system.game.teamGolds[0]);
        assertEquals(2, system.game._occupancies[0]);
        zet.app.doMove(0, 0);
        zet.app.doOccupy();
        zet.clearProcessingQueue();
        assertEquals(0, system.map.tileTeamGet(0, 0));
        assertTrue(system.getUnit(0, 0).standby);

        zet.app.doEndTurn();
        zet.clearProcessingQueue();
        assertEquals(1, system.game.currentTeam);
        // the robot acts until it ends its turn; its first action moves a unit that then stands by
        ZetAction first = null;
        for (int i = 0; i < 20 && system.game.currentTeam == 1; i++) {
            ZetAction action = zet.app.consumeRobotTask().call();
            zet.app.submitAction(action);
            zet.clearProcessingQueue();
            if (first == null) {
                first = action;
                assertNotEquals(ZetEvent.Op.NEXT_TURN, action.event);
                assertFalse(system.checkUnitAccessible(system.getUnit(action.unitX, action.unitY)));
            }
        }
        assertEquals(0, system.game.currentTeam);
        assertEquals(2, system.game.round);

        ZetStore store = zet.createStore();
        Zet restored = newZet();
        restored.initialize(store, TestData.EMPTY_SCRIPT, scope);
        assertEquals(system.game.teamGolds[0], restored.system.game.teamGolds[0]);
        assertEquals(system.game.turn, restored.system.game.turn);
        assertEquals(system.map._positionsUnit, restored.system.map._positionsUnit);
        assertEquals("test", restored.system.getStageCode());
        assertEquals(system.game._occupancies[1], restored.system.game._occupancies[1]);
        restored.app.doEndTurn();
        restored.clearProcessingQueue();
        assertEquals(1, restored.system.game.currentTeam);
    }
}
