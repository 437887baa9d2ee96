/*
 * Validates a map prototype, and single values decoded from it, against engine limits and the
 * sizes of the runtime's tile and unit tables. verifyMapPrototype checks the size, teams, tile
 * grid, unit records and per-team player and alliance entries in that order, and stops at the
 * first failure with a ZetCoreException of code VERIFY. The verify methods throw on failure, while
 * the check methods only return a boolean. Tile and unit index bounds are read from the shared
 * runtime on each call, so its tables must be set up before verifying.
 */
package net.albetix.zet.engine.util;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetCoreCode;
import net.albetix.zet.engine.ZetCoreException;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;

public class DataVerifier {

    /**
     * Runtime whose tiles and units arrays give the upper bounds for tile and unit indices.
     */
    private final ZetRuntime runtime;

    public DataVerifier(ZetRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean checkTileIndex(int index) {
        return index >= 0 && index < runtime.tiles.length;
    }

    public boolean checkUnitIndex(int index) {
        return index >= 0 && index < runtime.units.length;
    }

    /**
     * Returns the same prototype when every check passes, so a caller can verify and use it in one
     * expression; a null prototype is rejected up front.
     */
    public ZetMapPrototype verifyMapPrototype(ZetMapPrototype prototype) {
        if (prototype == null) throw new ZetCoreException(ZetCoreCode.VERIFY);
        verifyMapSize(prototype.width, prototype.height);
        //team data
        if ((prototype.teams == null) || (prototype.teams.length > EngineGlobalConst.MAX_TEAMS)) {
            throw new ZetCoreException(ZetCoreCode.VERIFY);
        }
        for (int team : prototype.teams) {
            verifyPlayerTeam(team);
        }
        //tile data
        if (prototype.tiles == null || prototype.tiles.length != prototype.width * prototype.height) {
            throw new ZetCoreException(ZetCoreCode.VERIFY);
        }
        for (int tile : prototype.tiles) {
            verifyTile(tile);
        }
        //unit data
        if (prototype.units == null || (prototype.units.length % 5 != 0)) {
            throw new ZetCoreException(ZetCoreCode.VERIFY);
        }
        for (int index = 0; index < prototype.units.length; index += 5) {
            int unitIndex = prototype.units[index];
            int unitTeam = prototype.units[index + 1];
            int unitLevel = prototype.units[index + 2];
            int unitX = prototype.units[index + 3];
            int unitY = prototype.units[index + 4];
            verifyUnitIndex(unitIndex);
            verifyPlayerTeam(unitTeam);
            verifyUnitLevel(unitLevel);
            // The position must lie inside the grid: x from 0 to width - 1 and y from 0 to height
            // - 1.
            if (unitX < 0 || unitX >= prototype.width || unitY < 0 || unitY >= prototype.height) {
                throw new ZetCoreException(ZetCoreCode.VERIFY);
            }
        }
        //players data
        for (int team : prototype.teams) {
            int player = ZetUtility.arrayGet(prototype.players, team, -1);
            if (player != EngineGlobalConst.PLAYER_NONE && player != EngineGlobalConst.PLAYER_HUMAN && player != EngineGlobalConst.PLAYER_ROBOT) {
                throw new ZetCoreException(ZetCoreCode.VERIFY);
            }
            // The third argument, -100, lies outside the accepted range of -1 to 6, so that result
            // fails the check.
            int alliance = ZetUtility.arrayGet(prototype.alliances, team, -100);
            if (alliance < -1 || 6 < alliance) {
                throw new ZetCoreException(ZetCoreCode.VERIFY);
            }
        }
        return prototype;
    }

    public void verifyMapSize(int width, int height) {
        if (width < EngineGlobalConst.MIN_MAP_SIZE || EngineGlobalConst.MAX_MAP_SIZE < width
                || height < EngineGlobalConst.MIN_MAP_SIZE || EngineGlobalConst.MAX_MAP_SIZE < height) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid MS: (" + width + ", " + height + ")!");
        }
    }

    public void verifyPlayerTeam(int team) {
        if (team < 0 || 5 < team) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid PT: " + team + "!");
        }
    }

    /**
     * A negative value is rejected before the split, so the shift reads a non-negative index; e.g.
     * 20482 splits into 20482 >> 12 = 5 and 20482 & 0xfff = 2.
     */
    public void verifyTile(int tile) {
        if (tile < 0) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid TD: " + tile + "!");
        }
        //tile index in the upper bits, tile team in the lower 12 bits
        verifyTileIndex(tile >> 12);
        verifyTileTeam(tile & 0xfff);
    }

    public void verifyTileIndex(int tileIndex) {
        if (tileIndex < 0 || runtime.tiles.length <= tileIndex) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid TI: " + tileIndex + "!");
        }
    }

    /**
     * Accepts any team from 0 up to MAX_TEAMS - 1, plus the two special values TEAM_NULL and
     * TEAM_NEUTRAL.
     */
    public void verifyTileTeam(int tileTeam) {
        if (!checkPlayerTeam(tileTeam)
                && tileTeam != EngineGlobalConst.TEAM_NULL && tileTeam != EngineGlobalConst.TEAM_NEUTRAL) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid TT: " + tileTeam + "!");
        }
    }

    public void verifyUnitIndex(int unitIndex) {
        if (unitIndex < 0 || runtime.units.length <= unitIndex) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid UI: " + unitIndex + "!");
        }
    }

    public void verifyUnitLevel(int level) {
        if (level < 0 || EngineGlobalConst.MAX_LEVEL < level) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "Invalid UL: " + level + "!");
        }
    }

    public boolean checkAlliance(int alliance) {
        return 1 <= alliance && alliance <= 6;
    }

    public boolean checkPlayerTeam(int team) {
        return team >= 0 && team < EngineGlobalConst.MAX_TEAMS;
    }
}
