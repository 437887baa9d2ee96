/*
 * Builds a fixed runtime of five tiles and 21 units, turns text maps into configurations, and
 * turns those into initialised systems or engines for the engine tests. config encodes each map
 * character as a tile word and fixes gold, caps and alliances for all six teams. fill then copies
 * a configuration into a system in the order runtime, map, game, state, initialize.
 */
package net.albetix.zet.engine;

import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;

/**
 * A small runtime, maps drawn as text and configurations for the tests.
 * Tiles: '.' plain, 'f' forest, 'A'/'B' castle of team 0/1, 'a'/'b' village of team 0/1,
 * 'v' neutral village, '~' water.
 */
final class TestData {

    static final int SOLDIER = 0, ARCHER = 1, POISONER = 2, MAGE = 3, COMMANDER = 9;

    private static ZetRuntime runtime() {
        ZetRuntime runtime = new ZetRuntime();
        // Indices 0 to 4 are plain, forest, castle, village and water, matching the tile numbers
        // used by config. The arguments are type, defence, movement, recovery and capturable.
        runtime.tiles = new ZetTileDef[]{
                tile(0, 0, 1, 0, false), tile(2, 10, 2, 0, false), tile(3, 15, 1, 20, true), tile(4, 10, 1, 10, true),
                tile(0, 0, 3, 0, false)};
        // tile() always sets land to true, so water has to be changed afterwards.
        runtime.tiles[4].land = false;
        // All 21 slots start from the same default unit; the named ones are then replaced or
        // edited. MAGE keeps its default stats and changes only element and affinity.
        runtime.units = new ZetUnitDef[21];
        for (int i = 0; i < 21; i++) {
            runtime.units[i] = unit(100, 50, 5, 4, 1, 1);
        }
        runtime.units[SOLDIER] = unit(150, 50, 5, 4, 1, 1, ZetUnitAbility.VILLAGE_CAPTOR);
        runtime.units[ARCHER] = unit(250, 50, 5, 4, 1, 2);
        runtime.units[POISONER] = unit(200, 40, 5, 4, 1, 1, ZetUnitAbility.POISONER);
        runtime.units[MAGE].element = 1;
        runtime.units[MAGE].affinity = 10;
        runtime.units[COMMANDER] = unit(400, 55, 15, 5, 1, 1, ZetUnitAbility.CASTLE_CAPTOR, ZetUnitAbility.VILLAGE_CAPTOR);
        // Units 9 to 11 are not regular: the commander and the two defaults after it.
        for (int i = 9; i <= 11; i++) {
            runtime.units[i].regular = false;
        }
        return runtime;
    }

    /**
     * units: index, team, level, x, y for each unit. Every team gets its own alliance.
     */
    static ZetConfiguration config(String[] rows, int[] assigns, int... units) {
        ZetMapPrototype map = new ZetMapPrototype();
        map.width = rows[0].length();
        map.height = rows.length;
        // Always teams 0 and 1, whatever units are passed in.
        map.teams = new int[]{0, 1};
        map.tiles = new int[map.width * map.height];
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                // A character outside the string gives -1 and fails on the array lookup.
                int i = ".fABabv~".indexOf(rows[y].charAt(x));
                int[] tiles = {0, 1, 2, 2, 3, 3, 3, 4};
                int[] teams = {4095, 4095, 0, 1, 0, 1, 4094, 4095};
                // Tiles are stored column by column. With 3 rows, x=1, y=2 lands at index 5. 'b'
                // encodes as 3<<12|1 = 12289, and 'v' encodes as 3<<12|4094 = 16382.
                map.tiles[x * map.height + y] = tiles[i] << 12 | teams[i];
            }
        }
        map.units = units;
        ZetConfiguration configuration = ZetConfiguration.create(runtime(), new ZetRule(), false);
        configuration.map = map;
        configuration.stageCode = "test";
        configuration.stageNumber = -1;
        configuration.teamAssigns = assigns;
        for (int team = 0; team < 6; team++) {
            // Alliance team+1 gives each of the six teams a separate alliance.
            configuration.teamAlliances[team] = team + 1;
            configuration.teamGolds[team] = 500;
            configuration.teamOccupancyCaps[team] = 10;
        }
        return configuration;
    }

    /**
     * Builds the system the way Zet.initialize does, without a script.
     */
    static ZetSystem system(ZetConfiguration c) {
        return fill(new ZetSystem(), c);
    }

    /**
     * An engine whose system is built as above, for what the stage context serves the scripts.
     */
    static Zet zet(ZetConfiguration c) {
        // Only zet.system is filled here; the other three constructor arguments are null.
        Zet zet = new Zet(null, null, null, false);
        fill(zet.system, c);
        return zet;
    }

    private static ZetSystem fill(ZetSystem system, ZetConfiguration c) {
        system.runtime.set(c.runtime);
        // The map is created before the game, and the state is sized from the created map before
        // initialize runs.
        system.map = system.createMap(c.map);
        system.game = system.createGame(c.seed, c.rule, c.teamGolds, c.teamAssigns, c.teamAlliances, c.teamOccupancyCaps);
        system.state = new ZetState();
        system.state.init(system.map.width, system.map.height);
        system.initialize();
        return system;
    }

    private static ZetTileDef tile(int type, int defence, int movementPoint, int recovery, boolean capturable) {
        ZetTileDef tile = new ZetTileDef();
        tile.land = true;
        tile.type = type;
        tile.top = -1;
        tile.defence = defence;
        tile.movement_point = movementPoint;
        tile.recovery = recovery;
        tile.capturable = capturable;
        tile.destroyed_tile = -1;
        tile.repaired_tile = -1;
        return tile;
    }

    private static ZetUnitDef unit(int value, int attack, int defence, int movementPoint, int min, int max,
                                   ZetUnitAbility... abilities) {
        ZetUnitDef unit = new ZetUnitDef();
        unit.value = value;
        unit.occupancy = 1;
        unit.attack = attack;
        unit.attack_growth = 5;
        unit.defence = defence;
        unit.defence_growth = 5;
        unit.hit_point = 100;
        unit.hit_point_growth = 10;
        unit.movement_point = movementPoint;
        unit.minimum_range = min;
        unit.maximum_range = max;
        unit.abilities = new int[abilities.length];
        for (int i = 0; i < abilities.length; i++) {
            unit.abilities[i] = abilities[i].ordinal();
        }
        unit.regular = true;
        return unit;
    }
}
