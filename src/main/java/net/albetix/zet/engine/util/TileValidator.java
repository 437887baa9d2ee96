/*
 * Rewrites water cells into the coast tile that fits the land around them. A static table, kept in
 * insertion order, maps 3x3 land/water patterns to converted tile indices, with ANY_TILE as a
 * wildcard. getTileSurround reads the nine cells around a position and marks each as land or water
 * from the land flag of its runtime tile definition. It then returns the last table key that
 * matches. validate looks that key up, writes the tile and clears the team. validateAround repeats
 * validate on a cell and its in-bounds neighbours, since each neighbour's pattern includes that
 * cell.
 */
package net.albetix.zet.engine.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;

public class TileValidator {
    /**
     * Wildcard: TileSurround.equals treats a slot holding -1 on either side as matching anything.
     */
    private static final byte ANY_TILE = -1;
    private static final byte LAND_TILE = 1;
    /**
     * Equal to the default byte value, so a fresh nine-byte pattern already reads as all water.
     */
    private static final byte WATER_TILE = 0;
    /**
     * Keys are neighbourhood patterns and values are the tile index to write. The order of the put
     * calls matters because getTileSurround keeps the last key that matches.
     */
    private static final Map<TileSurround, Integer> water_mapping;

    static {
        // LinkedHashMap keeps insertion order for the key scan in getTileSurround. Lookups still
        // go through hashCode, and TileSurround keeps Object's identity hash, so validate passes
        // get the stored key instance that getTileSurround returns, not a fresh pattern.
        water_mapping = new LinkedHashMap<>();
        // each pattern lists the 3x3 neighbourhood row by row; ANY_TILE matches land and water
        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(0));

        // Single edge: land straight below, with the bottom corners free, gives 3. The same shape
        // above, right and left gives 4, 6 and 8 further down.
        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(3));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(4));

        // Single corner with every edge water: bottom-right gives 5, and bottom-left, top-right
        // and top-left give 7, 10 and 12.
        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(5));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(6));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(7));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(8));

        // Two touching edges with all corners free: right and below give 9, then left and below
        // give 11, above and right 13, and above and left 14.
        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(9));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(10));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(11));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(12));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(13));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(14));

        // Corners only, every edge water: 46 to 51 cover each pair of corners, 52 to 55 each set
        // of three, and 56 all four. For example, top-left and bottom-right land gives 50.
        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(46));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(47));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(48));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(49));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(50));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(51));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(52));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(53));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(54));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(55));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(56));

        // One land edge plus land corners on the opposite side: land below with top-left gives 57,
        // with top-right 58, and with both 59. Entries 60 to 68 repeat this for the above, right
        // and left edges.
        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(57));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(58));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(59));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(60));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(61));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(62));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                WATER_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(63));

        water_mapping.put(new TileSurround(
                WATER_TILE, WATER_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                LAND_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(64));

        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                LAND_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(65));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, LAND_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, WATER_TILE, WATER_TILE
        ), LegacyUtility.convertTile(66));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, WATER_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(67));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, LAND_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(68));

        // Two touching edges plus the corner opposite the one they share: right, below and
        // top-left give 69. Entries 70 to 72 are the mirrored forms.
        water_mapping.put(new TileSurround(
                LAND_TILE, WATER_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(69));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, LAND_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(70));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                LAND_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(71));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, WATER_TILE, LAND_TILE
        ), LegacyUtility.convertTile(72));

        // Opposite edges: above and below give 73, and left and right give 74. Adding a third edge
        // gives 75 to 78, and all four edges give 79.
        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(73));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(74));

        water_mapping.put(new TileSurround(
                ANY_TILE, WATER_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(75));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, WATER_TILE, ANY_TILE
        ), LegacyUtility.convertTile(76));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                WATER_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(77));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, WATER_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(78));

        water_mapping.put(new TileSurround(
                ANY_TILE, LAND_TILE, ANY_TILE,
                LAND_TILE, WATER_TILE, LAND_TILE,
                ANY_TILE, LAND_TILE, ANY_TILE
        ), LegacyUtility.convertTile(79));

    }

    /**
     * Supplies the tile definition table whose land flag decides whether a cell counts as land.
     */
    private final ZetRuntime runtime;

    public TileValidator(ZetRuntime runtime) {
        this.runtime = runtime;
    }

    private TileSurround getTileSurround(ZetMap map, int x, int y) {
        TileSurround tile_surround = new TileSurround();
        // Slots start as water, so a neighbour stays water if its index falls outside
        // runtime.tiles or its definition is null or not land.
        Arrays.fill(tile_surround.data, WATER_TILE);
        int index = 0;
        // Rows go top to bottom and columns left to right, so slot = (j + 1) * 3 + (i + 1). For
        // example, the cell below (i = 0, j = 1) is slot 7, the middle of the pattern's bottom
        // row.
        for (int j = -1; j <= 1; j++)
            for (int i = -1; i <= 1; i++) {
                int cx = x + i;
                int cy = y + j;
                int tile_index = map.tileIndexGet(cx, cy);
                ZetTileDef tile_def = ZetUtility.arrayGet(runtime.tiles, tile_index, null);
                if (tile_def != null && tile_def.land) {
                    tile_surround.data[index] = LAND_TILE;
                }
                index++;
            }
        // The corners 9, 11, 13 and 14 also match where their variants 69 to 72 do; the variants
        // are put later, so the last match is taken.
        TileSurround match = tile_surround;
        // If no key matches, the freshly built pattern is returned. No key equals it, so
        // validate's lookup then gives null and the cell is left as it is.
        for (TileSurround s : water_mapping.keySet()) {
            // The built pattern is the receiver and never holds ANY_TILE, so wildcards come only
            // from the table key.
            if (tile_surround.equals(s)) {
                match = s;
            }
        }
        return match;
    }

    /**
     * Range test between the converted forms of 3 and 14, and of 46 and 79. The table's values are
     * the converted 0, 3 to 14 and 46 to 79.
     */
    private boolean isCoastTile(int tile_index) {
        return (LegacyUtility.convertTile(3) <= tile_index && tile_index <= LegacyUtility.convertTile(14)) ||
                (LegacyUtility.convertTile(46) <= tile_index && tile_index <= LegacyUtility.convertTile(79));
    }

    /**
     * Cells holding converted tile 28 or 29 are left unchanged by validate.
     */
    private boolean isBridge(int tile_index) {
        return tile_index == LegacyUtility.convertTile(28) || tile_index == LegacyUtility.convertTile(29);
    }

    /**
     * Only water cells are touched. A match is written only when the cell is not a bridge tile and
     * either the old or the new tile is a coast tile. For example, a coast cell whose land was
     * removed matches the all-water pattern and becomes converted tile 0. A plain water cell in
     * open water also matches it but is left alone, because neither tile is a coast tile.
     */
    public void validate(ZetMap map, int x, int y) {
        int tile_index = map.tileIndexGet(x, y);
        // Indexes runtime.tiles directly, so the cell's tile index must lie within that table.
        ZetTileDef tile_def = runtime.tiles[map.tileIndexGet(x, y)];
        if (!tile_def.land) {
            TileSurround tile_surround = getTileSurround(map, x, y);
            Integer ti = water_mapping.get(tile_surround);
            if (ti != null && !isBridge(tile_index)) {
                if (isCoastTile(tile_index) || isCoastTile(ti)) {
                    map.tileIndexSet(x, y, ti);
                    // Writing a coast tile also clears any team ownership on the cell.
                    map.tileTeamSet(x, y, EngineGlobalConst.TEAM_NULL);
                }
            }
        }
    }

    /**
     * A change at (x, y) alters the pattern of every cell in its 3x3 block. So all nine in-bounds
     * cells, the centre included, are revalidated in row order, each against the map as it stands
     * at that moment.
     */
    public void validateAround(ZetMap map, int x, int y) {
        for (int j = -1; j <= 1; j++) {
            for (int i = -1; i <= 1; i++) {
                int cx = x + i;
                int cy = y + j;
                if (map.boundsCheck(cx, cy)) {
                    validate(map, cx, cy);
                }
            }
        }
    }

    /**
     * Nine-slot land/water pattern, used both as a built neighbourhood and as a table key.
     * Equality is a wildcard match rather than a plain array compare.
     */
    private static class TileSurround {

        public final byte[] data;

        TileSurround() {
            data = new byte[9];
        }

        /**
         * Keeps the passed array itself as data; each varargs call in the table creates its own
         * array.
         */
        TileSurround(byte... tiles) {
            this.data = tiles;
        }

        /**
         * A slot matches when either side is ANY_TILE or both bytes are equal, and both arrays
         * need at least nine slots. Two wildcard keys can each match one built pattern without
         * matching each other.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof TileSurround) {
                for (int i = 0; i < 9; i++) {
                    byte mask = ((TileSurround) o).data[i];
                    if (data[i] != ANY_TILE && mask != ANY_TILE && mask != data[i]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

    }

}
