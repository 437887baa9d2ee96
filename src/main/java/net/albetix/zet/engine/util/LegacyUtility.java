/*
 * Converts single-number legacy tile codes into the packed prototype form, with the team in the
 * low 12 bits and the tile index shifted above them. toPrototypeTile combines the results of
 * convertTeam and convertTile on the same code.
 */
package net.albetix.zet.engine.util;

import net.albetix.zet.engine.EngineGlobalConst;

public class LegacyUtility {

    /**
     * Example: legacy 40 gives team 1 and tile 36, so 1 | (36 << 12) = 147457.
     */
    public static int toPrototypeTile(int legacyTile) {
        return convertTeam(legacyTile) | (convertTile(legacyTile) << 12);
    }

    public static int convertTeam(int tile) {
        switch (tile) {
            case 36:
            case 37:
                return EngineGlobalConst.TEAM_NEUTRAL;
            case 38:
            case 39:
                return 0;
            case 40:
            case 41:
                return 1;
            case 42:
            case 43:
                return 2;
            case 44:
            case 45:
                return 3;
            default:
                return EngineGlobalConst.TEAM_NULL;
        }
    }

    /**
     * Codes 36 to 45 collapse to 36 or 37 by parity; 0 to 35 are kept, and any other code is
     * lowered by 8, so 46 becomes 38.
     */
    public static int convertTile(int tile) {
        switch (tile) {
            case 36:
            case 38:
            case 40:
            case 42:
            case 44:
                return 36;
            case 37:
            case 39:
            case 41:
            case 43:
            case 45:
                return 37;
            default:
                if (tile >= 0 && tile <= 35) {
                    return tile;
                }
                return (tile - 8);
        }
    }

}
