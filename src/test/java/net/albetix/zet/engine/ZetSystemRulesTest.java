/*
 * Unit tests for the engine's rule calculations, each on a fresh system built from TestData's
 * config over a small hand-made map. Each string is one map row, and each unit takes five values:
 * the first is its type, the second its team, and the last two its x and y. The tests call engine
 * methods directly and assert the results: combat, movement, income, experience, status,
 * recruiting with a stacked commander, turn order, the stage context's typed values and shore tile
 * variants. Several tests also change rule or game fields in place, and the calls that follow read
 * them at once.
 */
package net.albetix.zet.engine;

import static net.albetix.zet.engine.TestData.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.system.OperableArea;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.LegacyUtility;
import net.albetix.zet.engine.util.ZetFormatter;

public class ZetSystemRulesTest {

    /**
     * A 5 by 5 map whose rows are all the '.' tile.
     */
    private static final String[] PLAIN = {".....", ".....", ".....", ".....", "....."};
    /**
     * Per-team entries passed to config; only the first two are non-zero.
     */
    private static final int[] TWO_TEAMS = {1, 2, 0, 0, 0, 0};

    @Test
    public void damageFollowsAttackDefenceTerrainAndAffinityAndCounterNeedsRange() {
        ZetSystem system = system(config(new String[]{"..f..", ".....", ".....", ".....", "....."}, TWO_TEAMS,
                SOLDIER, 0, 0, 1, 1, SOLDIER, 1, 0, 2, 1, SOLDIER, 1, 0, 2, 0, MAGE, 1, 0, 0, 1, ARCHER, 1, 0, 1, 3));
        // The team-0 soldier at (1, 1) and the team-1 soldier beside it at (2, 1).
        ZetUnit soldier = system.getUnit(1, 1), enemy = system.getUnit(2, 1);
        // The plain-tile baseline of soldier against soldier, which the next two asserts compare
        // against.
        assertEquals(45, system.calcAttackDamage(soldier, enemy));
        // forest defence 10; the mage's affinity 10 lowers its defence against the other element
        assertEquals(35, system.calcAttackDamage(soldier, system.getUnit(2, 0)));
        // The mage at (0, 1) stands on a plain tile, so its 10 over the baseline comes from the
        // unit type, not from terrain.
        assertEquals(55, system.calcAttackDamage(soldier, system.getUnit(0, 1)));

        // Adjacent soldiers: the defender can answer.
        assertTrue(system.checkCounter(soldier, enemy));
        // the archer attacks from 2 tiles, beyond the soldier's range
        assertFalse(system.checkCounter(system.getUnit(1, 3), soldier));
        // The last argument is the override flag, forcing the blindness on.
        system.setUnitStatus(enemy, ZetUnitStatus.BLINDED, 1, true);
        // A blinded defender gives no counter even when adjacent.
        assertFalse(system.checkCounter(soldier, enemy));
        enemy.hitPoint = 0;
        assertFalse(system.checkCounter(soldier, enemy));

        // The rule sits on the shared game object, so the next damage call reads the new value at
        // once.
        system.game.rule.reductionRobotDamage = 50;
        // The attacker here is the team-1 soldier on the forest tile, striking the team-0 soldier.
        assertEquals(23, system.calcAttackDamage(system.getUnit(2, 0), soldier));
    }

    @Test
    public void moveCostsTilePointsAndEnemiesBlock() {
        // The soldier starts at (0, 2) beside the forest at (1, 2), with an enemy directly above
        // at (0, 1) and an ally directly below at (0, 3).
        ZetSystem system = system(config(new String[]{".....", ".....", ".f...", ".....", "....."}, TWO_TEAMS,
                SOLDIER, 0, 0, 0, 2, SOLDIER, 1, 0, 0, 1, SOLDIER, 0, 0, 0, 3));
        ZetUnit soldier = system.getUnit(0, 2);
        // calcMoveArea and calcMovePath fill this shared area in place, and the test keeps
        // references to its arrays and lists.
        OperableArea area = system.state.OPA;
        system.calcMoveArea(soldier, false, area);
        // Indexed [x][y]; a cheaper step leaves a larger entry, as the override below shows, so
        // entries hold the points left on reaching the cell.
        int[][] mov = area.MOV_MAP;
        assertEquals(2, mov[1][2]);
        // Integer.MIN_VALUE marks unreached cells: the enemy's own cell and the cell behind it.
        assertEquals(Integer.MIN_VALUE, mov[0][1]);
        assertEquals(Integer.MIN_VALUE, mov[0][0]);
        // an ally is passed but not stopped on
        assertEquals(3, mov[0][3]);
        // positionsMove lists only cells the unit may end on: its own cell counts, the ally's does
        // not.
        assertFalse(area.positionsMove.contains(new Position(0, 3)));
        assertTrue(area.positionsMove.contains(new Position(0, 4)));
        assertTrue(area.positionsMove.contains(new Position(0, 2)));

        system.setSelectedUnit(soldier);
        // The path is built for the unit given to setSelectedUnit and starts at that unit's own
        // cell.
        system.calcMovePath(0, 4);
        assertEquals(Arrays.asList(new Position(0, 2), new Position(0, 3), new Position(0, 4)), area.positionsMovePath);

        // The override key is built from the unit's code, so the code must be set before the value
        // is stored and the area recalculated.
        soldier.code = "s";
        system.game.variables.putInt(ZetFormatter.sysMovOverrideKey("s", 2), 1);
        system.calcMoveArea(soldier, false, area);
        // mov still refers to the earlier array, so this read only sees the new 3 because
        // calcMoveArea refills that same array.
        assertEquals(3, mov[1][2]);
    }

    @Test
    public void incomeCountsCastlesVillagesAndLivingCommander() {
        // The team-0 commander stands at (2, 2), the other at (4, 3).
        ZetSystem system = system(config(new String[]{"Aa...", "a....", "....v", ".....", "....B"}, TWO_TEAMS,
                COMMANDER, 0, 2, 2, 2, COMMANDER, 1, 0, 4, 3));
        // The expected 300 is written out as its parts.
        assertEquals(100 + 2 * 50 + 50 + 2 * 25, system.calcTeamIncome(0));
        system.destroyUnit(2, 2, 1);
        // Losing the commander takes 100 off the income, from 300 to 200.
        assertEquals(200, system.calcTeamIncome(0));
        system.addTeamIncome(0, 200);
        // Gold rises by the amount passed, ending at 700, and teamIncomes holds that amount.
        assertEquals(700, system.game.teamGolds[0]);
        assertEquals(200, system.game.teamIncomes[0]);
    }

    @Test
    public void experienceRaisesLevelsUpToTheCap() {
        ZetSystem system = system(config(PLAIN, TWO_TEAMS, SOLDIER, 0, 0, 1, 1));
        ZetUnit soldier = system.getUnit(1, 1);
        // Hit points are lowered first so that the level-up's effect on them shows.
        soldier.hitPoint = 50;
        // The return value counts the levels gained: 150 points pass one threshold and leave 50
        // carried over, as asserted below.
        assertEquals(1, system.changeUnitExperience(soldier, 150));
        assertEquals(55, system.getUnitAttack(soldier));
        // The level-up raises hit points from 50 to 60.
        assertEquals(60, soldier.hitPoint);
        assertEquals(50, system.getUnitCurrentExperience(soldier));
        assertEquals(200, system.getUnitLevelUpExperience(soldier));
        // 5000 points give only 2 more levels because the level stops at rule.capLevel.
        assertEquals(2, system.changeUnitExperience(soldier, 5000));
        assertEquals(system.game.rule.capLevel, soldier._level);
    }

    @Test
    public void statusLastsItsRoundsAndIsNotReplacedWithoutOverride() {
        // A poisoner at (1, 1) next to a team-1 soldier at (2, 1).
        ZetSystem system = system(config(PLAIN, TWO_TEAMS, POISONER, 0, 0, 1, 1, SOLDIER, 1, 0, 2, 1));
        ZetUnit target = system.getUnit(2, 1);
        system.calcAttackStatus(system.getUnit(1, 1), target);
        // Without override, the blindness does not replace the poison already set.
        system.setUnitStatus(target, ZetUnitStatus.BLINDED, 1, false);
        // Each updateUnitStatus call counts one round: the poison holds for rule.roundsPoison
        // calls and is gone after the next.
        for (int turn = 0; turn < system.game.rule.roundsPoison; turn++) {
            system.updateUnitStatus(target);
            assertEquals(ZetUnitStatus.POISONED, system.getUnitStatus(target));
        }
        system.updateUnitStatus(target);
        assertEquals(ZetUnitStatus.NONE, system.getUnitStatus(target));
    }

    @Test
    public void recruitNeedsOwnCastleGoldRoomAndAllowedUnit() {
        // Team 0 has castles at (0, 0) and (4, 0), with its commander on the latter; team 1's
        // castle is at (0, 4).
        ZetSystem system = system(config(new String[]{"A...A", ".....", ".....", ".....", "B...."}, TWO_TEAMS,
                COMMANDER, 0, 0, 4, 0, COMMANDER, 1, 0, 4, 4));
        assertTrue(system.checkRecruit(SOLDIER, 0, 0));
        // the castle its commander holds takes a recruit too
        assertTrue(system.checkRecruit(SOLDIER, 4, 0));
        // (0, 4) is the other team's castle, and (1, 1) is not a castle.
        assertFalse(system.checkRecruit(SOLDIER, 0, 4));
        assertFalse(system.checkRecruit(SOLDIER, 1, 1));
        // No commander can be recruited while the team's own is alive.
        assertFalse(system.checkRecruit(COMMANDER, 0, 0));
        system.game.teamGolds[0] = 200;
        assertFalse(system.checkRecruit(ARCHER, 0, 0));
        system.game.teamOccupancyCaps[0] = 1;
        // A cap of 1 is already filled by the commander.
        assertFalse(system.checkRecruit(SOLDIER, 0, 0));
        system.game.teamOccupancyCaps[0] = 10;
        // Team 0 may now recruit only the listed unit indexes, so the soldier is refused.
        system.setRecruitUnits(0, new int[]{ARCHER});
        assertFalse(system.checkRecruit(SOLDIER, 0, 0));

        // a fallen commander comes back with its experience, at a raised price
        system.changeUnitExperience(system.getUnit(4, 0), 100);
        system.destroyUnit(4, 0, 1);
        // The price of the fallen commander for team 0.
        assertEquals(800, system.getUnitPrice(COMMANDER, 0));
        system.game.teamGolds[0] = 800;
        assertTrue(system.checkRecruit(COMMANDER, 0, 0));
        // Brought back at (0, 0) keeping its level 1, at full hit points.
        ZetUnit commander = system.restoreCommander(0, 0, 0);
        assertEquals(1, commander._level);
        assertEquals(system.getUnitTotalHitPoint(commander), commander.hitPoint);
        assertTrue(system.checkCommanderAlive(0));

        // a recruit stands on top of the commander, which waits stacked until the recruit moves off
        ZetUnit recruit = system.addUnit(SOLDIER, 0, 0, 0, 0);
        // addUnit on the commander's cell puts the commander into game.stackedUnit, and the
        // recruit takes the cell.
        assertSame(commander, system.game.stackedUnit);
        // A stacked commander still counts as alive.
        assertTrue(system.checkCommanderAlive(0));
        assertFalse(system.checkRecruit(4, 0));
        // Ending the recruit's move on (0, 0) is refused while the commander is stacked there.
        assertFalse(system.checkMovable(recruit, 0, 0));
        // Moving the recruit to (1, 0) returns the stacked commander to (0, 0).
        system.moveUnit(0, 0, 1, 0);
        assertNull(system.game.stackedUnit);
        assertSame(commander, system.getUnit(0, 0));
    }

    @Test
    public void turnsSkipAbsentAndDestroyedTeams() {
        // Team 1's entry is 0 and it has no units; teams 2 and 3 have one soldier each.
        ZetSystem system = system(config(PLAIN, new int[]{1, 0, 2, 2, 0, 0},
                SOLDIER, 0, 0, 0, 0, SOLDIER, 2, 0, 2, 2, SOLDIER, 3, 0, 4, 4));
        // destroyTeam also clears the team's units from the map.
        system.destroyTeam(2);
        assertNull(system.getUnit(2, 2));
        // From team 0 the turn passes over team 1 and the destroyed team 2 to team 3.
        system.nextTurn();
        assertEquals(3, system.game.currentTeam);
        // Wrapping back to team 0 starts round 2; turn counts each team's turn, so it reaches 3.
        system.nextTurn();
        assertEquals(0, system.game.currentTeam);
        assertEquals(2, system.game.round);
        assertEquals(3, system.game.turn);
        // a team left with neither units nor castles is passed over too
        system.removeUnit(4, 4);
        // Team 3 has lost its only unit and the plain map has no castles, so play returns straight
        // to team 0 and the round rises to 3.
        system.nextTurn();
        assertEquals(0, system.game.currentTeam);
        assertEquals(3, system.game.round);
    }

    @Test
    public void stageContextServesATeamsOwnUnitsAndTypedValues() {
        // zet() builds a full Zet with its stage context, not only a system.
        Zet zet = zet(config(new String[]{"A....", ".....", ".....", ".....", "....."}, TWO_TEAMS,
                COMMANDER, 0, 0, 0, 0, SOLDIER, 1, 0, 4, 4));
        // a recruit on the commander's castle: the commander waits stacked
        zet.system.addUnit(SOLDIER, 0, 0, 0, 0);
        // The stacked commander is counted with the recruit, so team 0 reports 2 units.
        assertEquals(2, zet.stage.GetUnits(0).length);
        assertEquals(1, zet.stage.GetUnits(1).length);

        // a value stored as a number is no flag
        zet.stage.PutInteger("wave", 2);
        // A key stored as an integer gives GetBoolean its default.
        assertFalse(zet.stage.GetBoolean("wave", false));
        assertEquals(2, zet.stage.GetInteger("wave", 0));
    }

    @Test
    public void shoreTakesTheCornerVariantThatMatchesAllItsNeighbours() {
        // Four 3 by 3 blocks sit side by side; each centre at (1 + 3k, 1) has water on a different
        // set of neighbours.
        ZetSystem system = system(config(new String[]{".~..~.......", "~~..~~~~..~~", ".......~..~."}, TWO_TEAMS));
        for (int corner = 0; corner < 4; corner++) {
            // validate picks the centre cell's variant from its neighbours; the four expected
            // tiles are consecutive legacy numbers passed through LegacyUtility.convertTile.
            system.tileValidator.validate(system.map, 1 + corner * 3, 1);
            assertEquals(LegacyUtility.convertTile(69 + corner), system.map.tileIndexGet(1 + corner * 3, 1));
        }
    }
}
