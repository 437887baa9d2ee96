/*
 * Gives stage scripts one object for reading and changing a running match, with all state reached
 * through the Zet instance passed at construction. Methods named Async check their arguments and
 * then hand a ZetCommand to submitCommand instead of changing state themselves. Sync methods write
 * game, map or variable state at once. Check, Count and Get methods only read. Most methods report
 * bad input through Log and then do nothing or return a fallback such as false, 0, -1, null or
 * TEAM_NULL.
 */
package net.albetix.zet.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.animation.MapAnimationPreset;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.stage.DialogMessage;
import net.albetix.zet.engine.stage.ScriptablePosition;
import net.albetix.zet.engine.stage.ScriptableReinforcement;
import net.albetix.zet.engine.stage.ScriptableUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.DataVerifier;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.engine.util.ZetUtility;

public class ZetStageContext {

    /**
     * Scratch set used only by GetAliveAlliances to drop duplicate alliance ids; it is cleared at
     * the start of each call, so nothing in it carries over between calls.
     */
    private final Set<Integer> integerSet = new HashSet<>();

    /**
     * Each private accessor below reads zet.system or zet.CU again on every call, so methods
     * always see whatever objects the instance holds at that moment.
     */
    private final Zet zet;

    /**
     * Package-private, so only code in net.albetix.zet.engine can create a context.
     */
    ZetStageContext(Zet zet) {
        this.zet = zet;
    }

    /**
     * Uses SLASH as the default animation by passing its ordinal to the full overload.
     */
    public void AsyncAttack(int targetX, int targetY, int damage) {
        AsyncAttack(targetX, targetY, damage, AttackAnimationPreset.SLASH.ordinal());
    }

    /**
     * An animationIndex outside the preset array gives the SLASH fallback handed to arrayGet. The
     * first coordinate pair of the command is filled with -1, -1 rather than a map position.
     */
    public void AsyncAttack(int targetX, int targetY, int damage, int animationIndex) {
        if (map().boundsCheck(targetX, targetY)) {
            AttackAnimationPreset preset = ZetUtility.arrayGet(AttackAnimationPreset.values(), animationIndex, AttackAnimationPreset.SLASH);
            getControlUnit().submitCommand(ZetCommand.attack(-1, -1, targetX, targetY, damage, preset));
        } else {
            Log("[Stage.AsyncAttack] Invalid position: (" + targetX + ", " + targetY + ")");
        }
    }

    public void AsyncCarryFlag(int startX, int startY, int endX, int endY, int carrierTeam) {
        // Passes fixed flag index 11 and carrier index 0; both still go through checkUnitIndex in
        // the overload below.
        AsyncCarryFlag(startX, startY, endX, endY, 11, 0, carrierTeam);
    }

    /**
     * Checks run in order and the first failure logs and stops. Only the start position is
     * bounds-checked, so the end position goes to the command as given.
     */
    public void AsyncCarryFlag(int startX, int startY, int endX, int endY, int flagIndex, int carrierIndex, int carrierTeam) {
        if (!map().boundsCheck(startX, startY)) {
            Log("[Stage.AsyncCarryFlag] Invalid start position: (" + startX + ", " + startY + ")");
        } else if (!getDataVerifier().checkUnitIndex(flagIndex)) {
            Log("[Stage.AsyncCarryFlag] Invalid flag index: " + flagIndex);
        } else if (!getDataVerifier().checkUnitIndex(carrierIndex)) {
            Log("[Stage.AsyncCarryFlag] Invalid carrier index: " + carrierIndex);
        } else if (!getDataVerifier().checkPlayerTeam(carrierTeam)) {
            Log("[Stage.AsyncCarryFlag] Invalid carrier team: " + carrierTeam);
        } else {
            getControlUnit().submitCommand(ZetCommand.carryFlag(startX, startY, endX, endY, flagIndex, carrierIndex, carrierTeam));
        }
    }

    /**
     * Neither position is checked here. The arguments reach carryUnit in a different order, with
     * index and team between the start and end pairs, so keep that order if editing.
     */
    public void AsyncCarryUnit(int startX, int startY, int endX, int endY, int index, int team) {
        if (!getDataVerifier().checkUnitIndex(index)) {
            Log("[Stage.AsyncCarryUnit] Invalid index: " + index);
        } else if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.AsyncCarryUnit] Invalid team: " + team);
        } else {
            getControlUnit().submitCommand(ZetCommand.carryUnit(startX, startY, index, team, endX, endY));
        }
    }

    public void AsyncChangeUnitHitPoint(int x, int y, int hp) {
        if (!map().boundsCheck(x, y)) {
            Log("[Stage.AsyncChangeUnitHitPoint] Invalid position: (" + x + ", " + y + ")");
        } else {
            // The trailing -1 is passed as given to changeHp.
            getControlUnit().submitCommand(ZetCommand.changeHp(x, y, hp, -1));
        }
    }

    public void AsyncChangeUnitTeam(int x, int y, int team) {
        // Defaults keepAttacked to false.
        AsyncChangeUnitTeam(x, y, team, false);
    }

    public void AsyncChangeUnitTeam(int x, int y, int team, boolean keepAttacked) {
        if (!map().boundsCheck(x, y)) {
            Log("[Stage.AsyncChangeUnitTeam] Invalid position: (" + x + ", " + y + ")");
        } else if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.AsyncChangeUnitTeam] Invalid team: " + team);
        } else {
            getControlUnit().submitCommand(ZetCommand.changeUnitTeam(x, y, team, keepAttacked));
        }
    }

    /**
     * Validates position, then tile index, then team, in that order, and returns at the first
     * failure.
     */
    public void AsyncChangeTile(int x, int y, int index, int team, int animationIndex) {
        if (!map().boundsCheck(x, y)) {
            Log("[Stage.AsyncChangeTile] Invalid position: (" + x + ", " + y + ")");
            return;
        }

        // Looks the tile up by index in the runtime table; the null fallback is what marks an
        // index as invalid on the next line.
        ZetTileDef tile = ZetUtility.arrayGet(system().runtime.tiles, index, null);
        if (tile == null) {
            Log("[Stage.AsyncChangeTile] Invalid index: " + index);
            return;
        }
        // Only capturable tiles carry an owner. They accept a player team or TEAM_NEUTRAL, while
        // every other team value is rejected.
        if (tile.capturable) {
            if (!getDataVerifier().checkPlayerTeam(team) && team != EngineGlobalConst.TEAM_NEUTRAL) {
                Log("[Stage.AsyncChangeTile] Invalid team: " + team);
                return;
            }
        } else {
            // For a non-capturable tile the caller's team is thrown away. For example, index of a
            // plain tile with team 3 is submitted with TEAM_NULL.
            team = EngineGlobalConst.TEAM_NULL;
        }
        // An out-of-range animation index falls back to NONE.
        MapAnimationPreset preset = ZetUtility.arrayGet(MapAnimationPreset.values(), animationIndex, MapAnimationPreset.NONE);
        getControlUnit().submitCommand(ZetCommand.changeTile(index, team, x, y, preset));
    }

    public void AsyncCreateUnit(int index, int team, int x, int y) {
        // Defaults level to 0, head to -1 and code to null.
        AsyncCreateUnit(index, team, x, y, 0, -1, null);
    }

    /**
     * The index check must come before the headless check, because that check indexes
     * runtime.units[index] and would otherwise read with an unchecked index.
     */
    public void AsyncCreateUnit(int index, int team, int x, int y, int level, int head, String code) {
        if (!getDataVerifier().checkUnitIndex(index)) {
            Log("[Stage.AsyncCreateUnit] Invalid index: " + index);
            return;
        } else if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.AsyncCreateUnit] Invalid team: " + team);
            return;
        } else if (!map().boundsCheck(x, y)) {
            Log("[Stage.AsyncCreateUnit] Invalid position: (" + x + ", " + y + ")");
            return;
        } else if (level < 0 || level > EngineGlobalConst.MAX_LEVEL) {
            Log("[Stage.AsyncCreateUnit] Invalid level: " + level);
            return;
        } else if (head >= 0 && system().runtime.units[index].headless) {
            Log("[Stage.AsyncCreateUnit] Invalid head: " + head);
            return;
        }
        getControlUnit().submitCommand(ZetCommand.createUnit(index, team, x, y, level, head, code));
    }

    public void AsyncDestroyTile(int x, int y) {
        if (!map().boundsCheck(x, y)) {
            Log("[Stage.AsyncDestroyTile] Invalid position: (" + x + ", " + y + ")");
            return;
        }
        // A null tile definition is treated as not destroyable rather than as an error.
        ZetTileDef tile = system().getTileDef(x, y);
        // A negative destroyed_tile means the tile has no destroyed form.
        if (tile == null || tile.destroyed_tile < 0) {
            Log("[Stage.AsyncDestroyTile] Tile at : (" + x + ", " + y + ") not destroyable");
        } else {
            // Destroying a tile is done as a tile change to its destroyed_tile index with no owner
            // and the DUST animation.
            getControlUnit().submitCommand(ZetCommand.changeTile(tile.destroyed_tile, EngineGlobalConst.TEAM_NULL, x, y, MapAnimationPreset.DUST));
        }
    }

    public void AsyncDestroyUnit(int x, int y, boolean destroyTile) {
        // A null from positionGet is taken to mean the coordinates are off the map.
        Position position = map().positionGet(x, y);
        if (position == null) {
            Log("[Stage.AsyncDestroyUnit] Invalid position: (" + x + ", " + y + ")");
        } else {
            // destroyUnits takes a list, so the single position is wrapped in a one-element list.
            getControlUnit().submitCommand(ZetCommand.destroyUnits(
                    Collections.singletonList(position),
                    -1,
                    destroyTile)
            );
        }
    }

    public void AsyncDivineJudgement(int targetTeam, int centerX, int centerY, int power, boolean friendly, int... postMessages) {
        // Passes when either the team is valid or the center is on the map. For example, a valid
        // team with center (-1, -1) is accepted, as is an invalid team with an on-map center.
        if (getDataVerifier().checkPlayerTeam(targetTeam) || map().boundsCheck(centerX, centerY)) {
            // Banner messages are submitted before the judgement command, so they come first in
            // submission order. Each index becomes its own banner, keyed by stage code, stage
            // number and index, with the 1f value.
            if (postMessages != null && postMessages.length > 0) {
                final String stageCode = system().getStageCode();
                final int stageNumber = system().getStageNumber();
                for (int index : postMessages) {
                    String key = ZetFormatter.messageKey(stageCode, stageNumber, index);
                    getControlUnit().submitCommand(ZetCommand.bannerMessage(key, 1f));
                }
            }
            getControlUnit().submitCommand(ZetCommand.divineJudgement(targetTeam, centerX, centerY, power, friendly));
        } else {
            Log("[Stage.AsyncDivineJudgement] Either team or target must be specified");
        }
    }

    /**
     * Does nothing and logs nothing when there is no unit or the unit is already at capLevel.
     */
    public void AsyncLevelUp(int x, int y) {
        ZetUnit unit = system().getUnit(x, y);
        if (unit != null && unit._level < game().rule.capLevel) {
            // Grants exactly the missing experience. For example, 100 needed for the next level
            // with 40 held gives a change of 60.
            int exp = system().getUnitLevelUpExperience(unit) - system().getUnitCurrentExperience(unit);
            getControlUnit().submitCommand(ZetCommand.changeExp(x, y, exp));
        }
    }

    /**
     * Index, team, level and destination are checked in that order, and the first failure logs and
     * returns.
     */
    public void AsyncMoveOver(int index, int team, int level, int startX, int startY, int endX, int endY) {
        if (!getDataVerifier().checkUnitIndex(index)) {
            Log("[Stage.AsyncMoveOver] Invalid index: " + index);
            return;
        } else if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.AsyncMoveOver] Invalid team: " + team);
            return;
        } else if (level < 0 || level > EngineGlobalConst.MAX_LEVEL) {
            Log("[Stage.AsyncMoveOver] Invalid level: " + level);
            return;
        } else if (!map().boundsCheck(endX, endY)) {
            Log("[Stage.AsyncMoveOver] Invalid dest position: (" + endX + ", " + endY + ")");
            return;
        }
        // The start position is passed on without a range check.
        getControlUnit().submitCommand(ZetCommand.moveOver(index, team, level, startX, startY, endX, endY));
    }

    public void AsyncMapFocus(int x, int y) {
        // Moves the view focus only to an on-map position.
        if (map().boundsCheck(x, y)) {
            getControlUnit().submitCommand(ZetCommand.focus(x, y));
        } else {
            Log("[Stage.AsyncMapFocus] Invalid position: (" + x + ", " + y + ")");
        }
    }

    /**
     * Not validated. The key is built the same way as AsyncDivineJudgement's banner keys, from the
     * current stage code and number plus the index.
     */
    public void AsyncMessage(int icon, int index) {
        String key = ZetFormatter.messageKey(system().getStageCode(), system().getStageNumber(), index);
        DialogMessage message = new DialogMessage(icon, key);
        getControlUnit().submitCommand(ZetCommand.dialogMessage(message));
    }

    /**
     * Both ends must be on the map; the move is submitted with its flag set to true.
     */
    public void AsyncMoveUnit(int startX, int startY, int endX, int endY) {
        if (!map().boundsCheck(startX, startY)) {
            Log("[Stage.AsyncMoveUnit] Invalid unit position: (" + startX + ", " + startY + ")");
        } else if (!map().boundsCheck(endX, endY)) {
            Log("[Stage.AsyncMoveUnit] Invalid move position: (" + endX + ", " + endY + ")");
        } else {
            getControlUnit().submitCommand(ZetCommand.move(startX, startY, endX, endY, true));
        }
    }


    /**
     * Counts teams whose current type is neither PLAYER_NONE nor PLAYER_DESTROYED.
     */
    public void AsyncNextTurn() {
        int players = 0;
        for (int team = 0; team < EngineGlobalConst.MAX_TEAMS; team++) {
            int playerType = game().teamTypes[team];
            if (playerType != EngineGlobalConst.PLAYER_NONE && playerType != EngineGlobalConst.PLAYER_DESTROYED) {
                players++;
            }
        }
        // Ends the turn only when at least two such teams remain. For example, with teams 0 and 2
        // active, turnEnd, turnStart and postTurnStart are submitted in that order; with one
        // active team nothing is submitted and nothing is logged.
        if (players > 1) {
            getControlUnit().submitCommand(ZetCommand.turnEnd());
            getControlUnit().submitCommand(ZetCommand.turnStart());
            getControlUnit().submitCommand(ZetCommand.postTurnStart());
        }
    }

    /**
     * Rejects a null or empty array and any null element before looking at the position. A single
     * null, such as a failed CreateReinforcement, drops the whole batch.
     */
    public void AsyncReinforce(int x, int y, ScriptableReinforcement... reinforcements) {
        if (reinforcements == null || reinforcements.length == 0) {
            Log("[Stage.AsyncReinforce] Empty reinforcements");
            return;
        }
        for (ScriptableReinforcement reinforcement : reinforcements) {
            if (reinforcement == null) {
                Log("[Stage.AsyncReinforce] Reinforcements contain null values");
                return;
            }
        }
        // A negative x or y skips the bounds check and goes to the command as is. For example,
        // (-1, 5) is submitted while (99, 5) on a smaller map is refused.
        if ((x < 0 || y < 0) || map().boundsCheck(x, y)) {
            getControlUnit().submitCommand(ZetCommand.reinforce(x, y, reinforcements));
        } else {
            Log("[Stage.AsyncReinforce] Invalid position: (" + x + ", " + y + ")");
        }
    }

    /**
     * Only on-map targets are submitted.
     */
    public void AsyncRemoveUnit(int targetX, int targetY) {
        if (map().boundsCheck(targetX, targetY)) {
            getControlUnit().submitCommand(ZetCommand.removeUnit(targetX, targetY));
        } else {
            Log("[Stage.AsyncMoveUnit] Invalid position: (" + targetX + ", " + targetY + ")");
        }
    }

    /**
     * Not validated; the command is submitted as is.
     */
    public void AsyncShowObjectives() {
        getControlUnit().submitCommand(ZetCommand.showObjectives());
    }

    /**
     * Position, index, team and level are checked in that order, with level accepted from 0
     * through MAX_LEVEL.
     */
    public void AsyncSummon(int targetX, int targetY, int index, int team, int level) {
        if (!map().boundsCheck(targetX, targetY)) {
            Log("[Stage.AsyncSummon] Invalid position: (" + targetX + ", " + targetY + ")");
        } else if (!getDataVerifier().checkUnitIndex(index)) {
            Log("[Stage.AsyncSummon] Invalid index: " + index);
        } else if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.AsyncSummon] Invalid team: " + team);
        } else if (level < 0 || level > EngineGlobalConst.MAX_LEVEL) {
            Log("[Stage.AsyncSummon] Invalid level: " + level);
        } else {
            getControlUnit().submitCommand(ZetCommand.summon(targetX, targetY, index, team, level));
        }
    }

    public void AsyncStandbyUnit(int x, int y) {
        if (!map().boundsCheck(x, y)) {
            Log("[Stage.AsyncStandbyUnit] Invalid position: (" + x + ", " + y + ")");
        } else {
            // The tomb write happens directly on the map when this is called, while the standby
            // itself goes through submitCommand, so the map change comes before the command runs.
            map().tombSet(x, y, -1, EngineGlobalConst.TEAM_NULL);
            getControlUnit().submitCommand(ZetCommand.standby(x, y));
        }
    }

    /**
     * A null tile definition is logged as an invalid position and answered with false.
     */
    public boolean CheckCastle(int x, int y) {
        ZetTileDef tileDef = system().getTileDef(x, y);
        if (tileDef == null) {
            Log("[Stage.CheckCastle] Invalid position: (" + x + ", " + y + ")");
            return false;
        } else {
            return tileDef.type == EngineGlobalConst.TILE_TYPE_CASTLE;
        }
    }

    public boolean CheckCastle(int x, int y, int team) {
        // Short-circuits in order. TEAM_NULL returns false at once, then tile ownership is
        // compared, and only then is the tile type checked.
        return EngineGlobalConst.TEAM_NULL != team &&
                map().tileTeamGet(x, y) == team &&
                CheckCastle(x, y);
    }

    /**
     * Decides by the unit's index through checkCommanderIndex, not by any commander flag on the
     * unit.
     */
    public boolean CheckCommander(ScriptableUnit unit) {
        return unit != null && system().checkCommanderIndex(unit.GetIndex());
    }

    public boolean CheckCommander(ScriptableUnit unit, int team) {
        return unit != null && unit.GetTeam() == team && system().checkCommanderIndex(unit.GetIndex());
    }

    /**
     * Any winner of 0 or more ends the game; SyncGameOver(-1) sets it back to not over.
     */
    public boolean CheckGameOver() {
        return game().winner >= 0;
    }

    public boolean CheckPlayerTeam(int team) {
        return getDataVerifier().checkPlayerTeam(team);
    }

    public boolean CheckTeamDestroyed(int team) {
        // An invalid team is logged and reported as destroyed (true), which GetAliveAlliances
        // relies on to skip such slots.
        if (getDataVerifier().checkPlayerTeam(team)) {
            return system().checkTeamDestroyed(team);
        } else {
            Log("Stage.CheckDestroyed: Invalid team: " + team);
            return true;
        }
    }

    public boolean CheckVillage(int x, int y) {
        ZetTileDef tileDef = system().getTileDef(x, y);
        if (tileDef == null) {
            Log("[Stage.CheckVillage] Invalid position: (" + x + ", " + y + ")");
            return false;
        } else {
            return tileDef.type == EngineGlobalConst.TILE_TYPE_VILLAGE;
        }
    }

    public boolean CheckVillage(int x, int y, int team) {
        return EngineGlobalConst.TEAM_NULL != team &&
                map().tileTeamGet(x, y) == team &&
                CheckVillage(x, y);
    }

    /**
     * Scans every map position and counts castle tiles owned by the team; an invalid team gives 0
     * with a log.
     */
    public int CountCastle(int team) {
        int count = 0;
        if (getDataVerifier().checkPlayerTeam(team)) {
            Iterator<Position> iterator = map().iterator();
            while (iterator.hasNext()) {
                Position p = iterator.next();
                if (system().getTileDef(p).type == EngineGlobalConst.TILE_TYPE_CASTLE && map().tileTeamGet(p) == team) {
                    count++;
                }
            }
        } else {
            Log("[Stage.CountCastle] Invalid team: " + team);
        }
        return count;
    }

    /**
     * Adds the game's stackedUnit when it belongs to the team. For example, 4 units on the map
     * plus a stacked unit of that team gives 5.
     */
    public int CountUnit(int team) {
        if (getDataVerifier().checkPlayerTeam(team)) {
            int count = map().unitCount(team);
            ZetUnit stackedUnit = game().stackedUnit;
            if (stackedUnit != null && stackedUnit.team == team) {
                count++;
            }
            return count;
        } else {
            Log("[Stage.CountUnit] Invalid team: " + team);
            return 0;
        }
    }

    public int CountVillage(int team) {
        int count = 0;
        if (getDataVerifier().checkPlayerTeam(team)) {
            Iterator<Position> iterator = map().iterator();
            while (iterator.hasNext()) {
                Position p = iterator.next();
                if (system().getTileDef(p).type == EngineGlobalConst.TILE_TYPE_VILLAGE && map().tileTeamGet(p) == team) {
                    count++;
                }
            }
        } else {
            Log("[Stage.CountVillage] Invalid team: " + team);
        }
        return count;
    }

    /**
     * Returns null on any failure after logging, checking index, team and position in that order.
     */
    public ScriptableReinforcement CreateReinforcement(int index, int team, int x, int y) {
        if (!getDataVerifier().checkUnitIndex(index)) {
            Log("[Stage.CreateReinforcement] Invalid index: " + index);
            return null;
        } else if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.CreateReinforcement] Invalid team: " + team);
            return null;
        } else if (!map().boundsCheck(x, y)) {
            Log("[Stage.CreateReinforcement] Invalid position: (" + x + ", " + y + ")");
            return null;
        } else {
            return new ScriptableReinforcement(index, team, x, y);
        }
    }

    /**
     * A team index outside teamAlliances gives -1.
     */
    public int GetAlliance(int team) {
        return ZetUtility.arrayGet(game().teamAlliances, team, -1);
    }

    /**
     * Collects the alliance of each team that CheckTeamDestroyed reports alive, so duplicates
     * collapse. For example, alive teams with alliances 0, 0 and 1 give two entries. Entry order
     * follows HashSet iteration, not team order.
     */
    public int[] GetAliveAlliances() {
        int[] alliances;
        integerSet.clear();
        for (int team = 0; team < EngineGlobalConst.MAX_TEAMS; team++) {
            // Slots failing checkPlayerTeam count as destroyed here and also write a log line
            // each.
            if (!CheckTeamDestroyed(team)) {
                integerSet.add(game().teamAlliances[team]);
            }
        }
        alliances = new int[integerSet.size()];
        int index = 0;
        for (Integer alliance : integerSet) {
            alliances[index] = alliance;
            index++;
        }
        return alliances;
    }

    /**
     * Reads the same variables store that PutBoolean and the Sync...WithCode methods write.
     */
    public boolean GetBoolean(String key, boolean def) {
        return game().variables.getBoolean(key, def);
    }

    public ScriptableUnit GetCommander(int team) {
        // Returns null when the team's commander is not alive, without logging.
        if (system().checkCommanderAlive(team)) {
            return ScriptableUnit.from(zet, map().commanderGet(team));
        } else {
            return null;
        }
    }

    public int GetCurrentGold() {
        // Uses the same 0 fallback as GetGold if currentTeam is out of range.
        return GetGold(game().currentTeam);
    }

    public int GetCurrentTeam() {
        return game().currentTeam;
    }

    public int GetDistance(int x1, int y1, int x2, int y2) {
        // Delegates to the system's range calculation, so distance follows its rules, not
        // straight-line math here.
        return system().getRange(x1, y1, x2, y2);
    }

    public int GetGold(int team) {
        // A team index outside teamGolds gives 0.
        return ZetUtility.arrayGet(game().teamGolds, team, 0);
    }

    public int GetInteger(String key, int def) {
        return game().variables.getInt(key, def);
    }

    public ScriptablePosition GetTeamFocusPosition(int team) {
        return ScriptablePosition.create(system().calcTeamFocus(team));
    }

    public int GetTileTeam(int x, int y) {
        // An off-map position gives TEAM_NULL with a log.
        if (map().boundsCheck(x, y)) {
            return map().tileTeamGet(x, y);
        } else {
            Log("[Stage.GetTileTeam] Invalid position: (" + x + ", " + y + ")");
            return EngineGlobalConst.TEAM_NULL;
        }
    }

    public int GetTileType(int x, int y) {
        // A null tile definition gives -1, with no log, unlike CheckCastle and CheckVillage.
        ZetTileDef tileDef = system().getTileDef(x, y);
        return tileDef == null ? -1 : tileDef.type;
    }

    public ScriptableUnit GetUnit(int x, int y) {
        return ScriptableUnit.from(zet, system().getUnit(x, y));
    }

    public ScriptableUnit GetUnit(String unitId) {
        // Finds the unit by its code, the same lookup SyncSetUnitCode uses to keep codes unique.
        return ScriptableUnit.from(zet, map().unitGet(unitId));
    }

    /**
     * Sized the same way as CountUnit, but the team is not validated first.
     */
    public ScriptableUnit[] GetUnits(int team) {
        int count = map().unitCount(team);
        ZetUnit stackedUnit = game().stackedUnit;
        if (stackedUnit != null && stackedUnit.team == team) {
            count++;
        }
        ScriptableUnit[] units = new ScriptableUnit[count];
        if (count > 0) {
            int index = 0;
            // Fills map units in _positionsUnit order and puts the stacked unit last. The array
            // length assumes unitCount(team) equals the number of matching positions.
            for (Position position : map()._positionsUnit) {
                ZetUnit unit = map().unitGet(position);
                if (unit.team == team) {
                    units[index] = ScriptableUnit.from(zet, unit);
                    index++;
                }
            }
            if (stackedUnit != null && stackedUnit.team == team) {
                units[index] = ScriptableUnit.from(zet, stackedUnit);
            }
        }
        return units;
    }

    public void Log(Object message) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        zet.app.fireLogRequestEvent(String.valueOf(message));
    }

    /**
     * Keeps the team's unit indices whose runtime value lies in the inclusive range from minValue
     * to maxValue.
     */
    public int NextRandomAvailableUnitIndex(int team, int minValue, int maxValue) {
        List<Integer> units = new ArrayList<>();
        for (int index : system().getTeamUnits(team)) {
            int value = zet.system.runtime.units[index].value;
            if (minValue <= value && value <= maxValue) {
                units.add(index);
            }
        }
        // No match gives -1 and a single match returns that index without drawing a random number.
        // The game's random sequence is used only when there are several matches.
        return switch (units.size()) {
            case 0 -> -1;
            case 1 -> units.get(0);
            default -> units.get(NextRandomInteger(units.size() - 1));
        };
    }

    public int NextRandomInteger() {
        // Shares game().random with the rest of the game, so every script call here moves that
        // sequence on.
        return game().random.nextInt();
    }

    public int NextRandomInteger(int maximum) {
        return game().random.nextInt(maximum);
    }

    public void PutBoolean(String key, boolean value) {
        // Null keys and keys starting with "#" are refused. The Sync...WithCode methods and
        // SyncOverrideMov write variables directly through ZetFormatter keys and do not pass this
        // check.
        if (key == null || key.startsWith("#")) {
            Log("[Stage.PutBoolean] Invalid name: " + key);
        } else {
            game().variables.putBoolean(key, value);
        }
    }

    public void PutInteger(String key, int value) {
        // Uses the same key rule as PutBoolean.
        if (key == null || key.startsWith("#")) {
            Log("[Stage.PutInteger] Invalid name: " + key);
        } else {
            game().variables.putInt(key, value);
        }
    }

    public void SyncChangeGold(int team, int change) {
        if (getDataVerifier().checkPlayerTeam(team)) {
            // change is a delta passed to changeTeamGold, not a new total.
            system().changeTeamGold(team, change);
        } else {
            Log("[Stage.SyncChangeGold] Invalid team: " + team);
        }
    }

    /**
     * teamAssigns holds a team's assigned player type and teamTypes its current one. A team whose
     * assignment is PLAYER_NONE is refused.
     */
    public void SyncDestroyTeam(int team) {
        if (getDataVerifier().checkPlayerTeam(team)) {
            int type = game().teamAssigns[team];
            if (type == EngineGlobalConst.PLAYER_NONE) {
                Log("[Stage.SyncDestroyTeam] Team " + team + " is not assigned");
            } else {
                // Clears the team from the map first and then marks it destroyed; SyncDisableTeam
                // marks it without touching the map.
                map().destroy(team);
                game().teamTypes[team] = EngineGlobalConst.PLAYER_DESTROYED;
            }
        } else {
            Log("[Stage.SyncDestroyTeam] Invalid team: " + team);
        }
    }

    public void SyncDisableTeam(int team) {
        if (getDataVerifier().checkPlayerTeam(team)) {
            int type = game().teamAssigns[team];
            if (type == EngineGlobalConst.PLAYER_NONE) {
                Log("[Stage.SyncDisableTeam] Team " + team + " is not assigned");
            } else {
                // Only the current type changes, so the team's map content stays.
                game().teamTypes[team] = EngineGlobalConst.PLAYER_DESTROYED;
            }
        } else {
            Log("[Stage.SyncDisableTeam] Invalid team: " + team);
        }
    }

    public void SyncGameOver(int alliance) {
        // Accepts -1 through 6 inclusive; -1 leaves CheckGameOver false.
        if (alliance < -1 || alliance > 6) {
            Log("[Stage.SyncGameOver] Invalid alliance: " + alliance);
        } else {
            game().winner = alliance;
        }
    }

    /**
     * Checks the unit id, then tile type from 0 through 6, then a non-negative mov, and stores mov
     * under a key built from the id and type.
     */
    public void SyncOverrideMov(String unitId, int type, int mov) {
        if (unitId == null) {
            Log("[Stage.SyncOverrideMov] Unit code is null");
        } else if (type < 0 || type > 6) {
            Log("[Stage.SyncOverrideMov] Invalid tile type: " + type);
        } else if (mov < 0) {
            Log("[Stage.SyncOverrideMov] Invalid mov: " + mov);
        } else {
            String key = ZetFormatter.sysMovOverrideKey(unitId, type);
            game().variables.putInt(key, mov);
        }
    }

    /**
     * Copies the assigned type back into teamTypes, which undoes both SyncDestroyTeam's and
     * SyncDisableTeam's change to the type but not the map clearing.
     */
    public void SyncRestoreTeam(int team) {
        if (getDataVerifier().checkPlayerTeam(team)) {
            int type = game().teamAssigns[team];
            if (type == EngineGlobalConst.PLAYER_NONE) {
                Log("[Stage.SyncRestoreTeam] Team " + team + " is not assigned");
            } else {
                game().teamTypes[team] = type;
            }
        } else {
            Log("[Stage.SyncRestoreTeam] Invalid team: " + team);
        }
    }

    public void SyncSetAlliance(int team, int alliance) {
        if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.SyncSetAlliance] Invalid team: " + team);
        } else if (!getDataVerifier().checkAlliance(alliance)) {
            Log("[Stage.SyncSetAlliance] Invalid alliance: " + alliance);
        } else {
            game().teamAlliances[team] = alliance;
        }
    }

    /**
     * Accepts only a unit whose index passes checkCommanderIndex.
     */
    public void SyncSetCommander(int targetX, int targetY) {
        ZetUnit unit = system().getUnit(targetX, targetY);
        if (unit == null) {
            Log("[Stage.SyncSetCommander] No unit at (" + targetX + ", " + targetY + ")");
        } else if (!system().checkCommanderIndex(unit.index)) {
            Log("[Stage.SyncSetCommander] Unit at (" + targetX + ", " + targetY + ") is not commander");
        } else {
            // Steps run in order: clear the flag on the team's current commander, empty that
            // team's game().commanders slot, then flag the new unit. The slot is left null, not
            // set to the new unit.
            system().getCommander(unit.team).commander = false;
            game().commanders[unit.team] = null;
            unit.commander = true;
        }
    }

    public void SyncSetCurrentTeam(int team) {
        // Only the range from 0 to MAX_TEAMS - 1 is checked, not checkPlayerTeam, so an unassigned
        // slot can become current.
        if (team < 0 || team >= EngineGlobalConst.MAX_TEAMS) {
            Log("[Stage.SyncSetCurrentTeam] Invalid team: " + team);
        } else {
            game().currentTeam = team;
        }
    }

    public void SyncSetGold(int gold) {
        // Writes every team slot up to MAX_TEAMS, including unassigned ones; a negative amount
        // changes nothing.
        if (gold >= 0) {
            for (int team = 0; team < EngineGlobalConst.MAX_TEAMS; team++) {
                game().teamGolds[team] = gold;
            }
        } else {
            Log("[Stage.SyncSetGold] Invalid gold: " + gold);
        }
    }

    public void SyncSetGoldForTeam(int team, int gold) {
        if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.SyncSetGoldForTeam] Invalid team: " + team);
        } else if (gold < 0) {
            Log("[Stage.SyncSetGoldForTeam] Invalid gold: " + gold);
        } else {
            game().teamGolds[team] = gold;
        }
    }

    /**
     * Applied to every team slot without checking the team; an empty argument list is passed
     * through as an empty array.
     */
    public void SyncSetRecruitUnits(int... allowedRecruits) {
        for (int team = 0; team < EngineGlobalConst.MAX_TEAMS; team++) {
            system().setRecruitUnits(team, allowedRecruits);
        }
    }

    public void SyncSetRecruitUnitsForTeam(int team, int... allowedRecruits) {
        if (!getDataVerifier().checkPlayerTeam(team)) {
            Log("[Stage.SyncSetRecruitUnitsForTeam] Invalid team: " + team);
        } else {
            system().setRecruitUnits(team, allowedRecruits);
        }
    }

    /**
     * Refuses a code any unit already holds, as found by map().unitGet, so codes stay unique
     * across the map.
     */
    public void SyncSetUnitCode(int x, int y, String code) {
        ZetUnit unit = system().getUnit(x, y);
        if (unit == null) {
            Log("[Stage.SyncSetUnitCode] No unit at (" + x + ", " + y + ")");
        } else if (code == null) {
            Log("[Stage.SyncSetUnitCode] Code is null");
        } else if (map().unitGet(code) != null) {
            Log("[Stage.SyncSetUnitCode] Unit with code " + code + " already exists");
        } else {
            unit.code = code;
        }
    }

    public void SyncSetUnitHead(int x, int y, int head) {
        ZetUnit unit = system().getUnit(x, y);
        if (unit == null) {
            Log("[Stage.SyncSetUnitHead] No unit at (" + x + ", " + y + ")");
        } else if (head >= 0 && system().runtime.units[unit.index].headless) {
            Log("[Stage.SyncSetUnitHead] Invalid head: " + head);
        } else {
            unit.head = head;
        }
    }

    public void SyncSetUnitLevel(int x, int y, int level) {
        // Level is accepted from 0 through MAX_LEVEL and applied through setUnitLevel.
        ZetUnit unit = system().getUnit(x, y);
        if (unit == null) {
            Log("[Stage.SyncSetUnitLevel] No unit at (" + x + ", " + y + ")");
        } else if (level < 0 || level > EngineGlobalConst.MAX_LEVEL) {
            Log("[Stage.SyncSetUnitLevel] Invalid level: " + level);
        } else {
            system().setUnitLevel(unit, level);
        }
    }

    public void SyncSetUnitLimit(int capacity) {
        // Writes every team slot; 0 is allowed and a negative limit is refused.
        if (capacity >= 0) {
            for (int team = 0; team < EngineGlobalConst.MAX_TEAMS; team++) {
                game().teamOccupancyCaps[team] = capacity;
            }
        } else {
            Log("[Stage.SyncSetUnitLimit] Invalid limit: " + capacity);
        }
    }

    /**
     * The team is checked first, then the limit; the limit failure logs under the SyncSetUnitLimit
     * tag.
     */
    public void SyncSetUnitLimitForTeam(int team, int capacity) {
        if (getDataVerifier().checkPlayerTeam(team)) {
            if (capacity >= 0) {
                game().teamOccupancyCaps[team] = capacity;
            } else {
                Log("[Stage.SyncSetUnitLimit] Invalid limit: " + capacity);
            }
        } else {
            Log("[Stage.SyncSetUnitLimitForTeam] Invalid team: " + team);
        }
    }

    public void SyncSetUnitStatic(int x, int y, boolean value) {
        ZetUnit unit = system().getUnit(x, y);
        if (unit == null) {
            Log("[Stage.SyncSetUnitStatic] No unit at (" + x + ", " + y + ")");
        } else {
            // Stored by unit code, not position, so the flag stays with the unit after it moves. A
            // unit with a null code ends in the delegate's null-code log.
            SyncSetUnitStaticWithCode(unit.code, value);
        }
    }

    public void SyncSetUnitStaticWithCode(String code, boolean value) {
        if (code == null) {
            Log("[Stage.SyncSetUnitStaticWithCode] Unit code is null");
        } else {
            // The variable key comes from the code via sysUnitStaticKey.
            String key = ZetFormatter.sysUnitStaticKey(code);
            game().variables.putBoolean(key, value);
        }
    }

    public void SyncSetUnitStatus(int targetX, int targetY, int status, int duration, boolean asOverride) {
        ZetUnit unit = system().getUnit(targetX, targetY);
        if (unit == null) {
            Log("[Stage.SyncSetUnitStatus] No unit at (" + targetX + ", " + targetY + ")");
            return;
        }
        // The status integer is an index into ZetUnitStatus.values(); an out-of-range index gives
        // the null fallback and is logged.
        ZetUnitStatus zetStatus = ZetUtility.arrayGet(ZetUnitStatus.values(), status, null);
        if (zetStatus == null) {
            Log("[Stage.SyncSetUnitStatus] Invalid status: " + status);
        } else if (duration < 0) {
            Log("[Stage.SyncSetUnitStatus] Invalid rounds: " + duration);
        } else {
            system().setUnitStatus(unit, zetStatus, duration, asOverride);
        }
    }

    public void SyncSetUnitTargeted(int x, int y, boolean targeted) {
        ZetUnit unit = system().getUnit(x, y);
        if (unit == null) {
            Log("[Stage.SyncSetUnitTargeted] No unit at (" + x + ", " + y + ")");
        } else {
            // Like SyncSetUnitStatic, the flag is keyed by the unit's code.
            SyncSetUnitTargetedWithCode(unit.code, targeted);
        }
    }

    public void SyncSetUnitTargetedWithCode(String code, boolean targeted) {
        if (code == null) {
            Log("[Stage.SyncSetUnitTargetedWithCode] Unit code is null");
        } else {
            // The variable key comes from the code via sysUnitTargetKey.
            String key = ZetFormatter.sysUnitTargetKey(code);
            game().variables.putBoolean(key, targeted);
        }
    }

    /**
     * Every Async method submits through this accessor, so their commands reach the same
     * submitCommand target in call order.
     */
    private ZetControlUnit getControlUnit() {
        return zet.CU;
    }

    private DataVerifier getDataVerifier() {
        return zet.system.dataVerifier;
    }

    private ZetGame game() {
        return zet.system.game;
    }

    private ZetMap map() {
        return zet.system.map;
    }

    private ZetSystem system() {
        return zet.system;
    }

    /**
     * Script-visible constants, taken from EngineGlobalConst.
     */
    public int ConstPlayerHuman() {
        return EngineGlobalConst.PLAYER_HUMAN;
    }

    public int ConstPlayerRobot() {
        return EngineGlobalConst.PLAYER_ROBOT;
    }

    public int ConstTeamNeutral() {
        return EngineGlobalConst.TEAM_NEUTRAL;
    }

    public int ConstTeamNull() {
        return EngineGlobalConst.TEAM_NULL;
    }

    public int ConstTileCastle() {
        return EngineGlobalConst.TILE_TYPE_CASTLE;
    }

    public int ConstTileForest() {
        return EngineGlobalConst.TILE_TYPE_FOREST;
    }

    public int ConstTileMountain() {
        return EngineGlobalConst.TILE_TYPE_MOUNTAIN;
    }

    public int ConstTileRegular() {
        return EngineGlobalConst.TILE_TYPE_REGULAR;
    }

    public int ConstTileTemple() {
        return EngineGlobalConst.TILE_TYPE_TEMPLE;
    }

    public int ConstTileVillage() {
        return EngineGlobalConst.TILE_TYPE_VILLAGE;
    }

    /**
     * MAX_TEAMS also bounds the team loops in this class, such as those in AsyncNextTurn,
     * SyncSetGold and GetAliveAlliances.
     */
    public int GetMaxTeams() {
        return EngineGlobalConst.MAX_TEAMS;
    }

}
