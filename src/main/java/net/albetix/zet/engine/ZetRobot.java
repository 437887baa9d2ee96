/*
 * Base for computer players. Each robot is a Callable that produces one ZetAction. The constructor
 * builds the robot's own ZetSystem from the game's system and reads the current team's number,
 * occupancy and occupancy cap once. Subclasses decide the action using the protected helpers,
 * which query units, Manhattan distance, tile ownership and per-unit flags held in game variables.
 */
package net.albetix.zet.engine;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.engine.util.ZetUtility;

public abstract class ZetRobot implements Callable<ZetAction> {

    protected final ZetSystem system;

    protected final int team;
    protected final int occupancy;
    protected final int occupancyCap;

    /**
     * The team and occupancy values are read once here, so later changes in the game are not
     * reflected in these final fields.
     */
    public ZetRobot(Zet zet) {
        this.system = new ZetSystem(zet.system);
        this.team = system.game.currentTeam;
        this.occupancy = system.game._occupancies[team];
        this.occupancyCap = system.game.teamOccupancyCaps[team];
    }

    protected final ZetGame game() {
        return system.game;
    }

    protected final ZetMap map() {
        return system.map;
    }

    protected final int gold(int team) {
        // Passes 0 to arrayGet as the fallback value for this team's gold.
        return ZetUtility.arrayGet(game().teamGolds, team, 0);
    }

    /**
     * Matches on the exact team number. Each listed unit position is dereferenced without a null
     * check, so every position in _positionsUnit must hold a unit.
     */
    protected final Set<ZetUnit> units(int filter) {
        Set<ZetUnit> s = new HashSet<>();
        for (Position p : map()._positionsUnit) {
            ZetUnit u = map().unitGet(p);
            if (u.team == filter) s.add(u);
        }
        return s;
    }

    protected final Set<ZetUnit> enemies() {
        Set<ZetUnit> s = new HashSet<>();
        for (Position p : map()._positionsUnit) {
            ZetUnit u = map().unitGet(p);
            if (system.checkEnemy(team, u.team)) s.add(u);
        }
        return s;
    }

    /**
     * Manhattan distance: for example, (1,2) and (4,0) give 3+2=5.
     */
    protected final int distance(Position p1, Position p2) {
        return Math.abs(p1.x - p2.x) + Math.abs(p1.y - p2.y);
    }

    // tile type 3: castle, tile type 4: village
    protected final boolean checkAllyCastle(Position p) {
        // A tile with no tile definition is never an allied castle. The tileTeam != team test
        // leaves out the robot's own castles, so only castles held by allies count.
        final ZetTileDef tileDef = system.getTileDef(p);
        if (tileDef != null) {
            int tileTeam = map().tileTeamGet(p);
            return tileDef.type == EngineGlobalConst.TILE_TYPE_CASTLE
                    && system.checkAlly(tileTeam, team)
                    && tileTeam != team;
        }
        return false;
    }

    /**
     * True for a village whose owning team checkEnemy reports as hostile to this robot's team.
     */
    protected final boolean checkEnemyVillage(Position p) {
        final ZetTileDef tileDef = system.getTileDef(p);
        return tileDef != null &&
                tileDef.type == EngineGlobalConst.TILE_TYPE_VILLAGE &&
                system.checkEnemy(team, map().tileTeamGet(p));
    }

    protected final boolean checkMyCastle(Position p) {
        ZetTileDef tileDef = system.getTileDef(p);
        return tileDef != null && tileDef.type == EngineGlobalConst.TILE_TYPE_CASTLE && map().tileTeamGet(p) == team;
    }

    protected final boolean checkEnemyCastle(Position p) {
        ZetTileDef tileDef = system.getTileDef(p);
        return tileDef != null &&
                tileDef.type == EngineGlobalConst.TILE_TYPE_CASTLE &&
                system.checkEnemy(team, map().tileTeamGet(p));
    }

    protected final boolean checkMyVillage(Position p) {
        ZetTileDef tileDef = system.getTileDef(p);
        return tileDef != null && tileDef.type == EngineGlobalConst.TILE_TYPE_VILLAGE && map().tileTeamGet(p) == team;
    }

    protected final boolean checkCastleAvailable(Position p) {
        ZetUnit u = map().unitGet(p);
        // Empty castles count as available. An occupied one counts only when checkCommanderIndex
        // accepts its unit for this team.
        return checkMyCastle(p) && (u == null || system.checkCommanderIndex(u, team));
    }

    protected final boolean checkStatic(ZetUnit u) {
        // A per-unit-code boolean flag in the game variables, false when it is unset.
        return game().variables.getBoolean(ZetFormatter.sysUnitStaticKey(u.code), false);
    }

    protected final boolean checkTarget(ZetUnit u) {
        return game().variables.getBoolean(ZetFormatter.sysUnitTargetKey(u.code), false);
    }

}
