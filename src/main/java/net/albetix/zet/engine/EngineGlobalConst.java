/*
 * Holds the engine-wide constants: the core version, map size bounds, player kinds, stat caps,
 * team limits and sentinels, element and tile kinds, and package-private keys for system variables
 * and info messages.
 */
package net.albetix.zet.engine;

public class EngineGlobalConst {
    /**
     * Checked for an exact match against the core version saved in a store, so any change here
     * makes every older store fail to load.
     */
    public static final int VERSION = 100;

    public static final int MIN_MAP_SIZE = 5;
    public static final int MAX_MAP_SIZE = 25;

    public static final int PLAYER_NONE = 0;
    public static final int PLAYER_HUMAN = 1;
    public static final int PLAYER_ROBOT = 2;
    public static final int PLAYER_REMOTE = 3;
    public static final int PLAYER_DESTROYED = 5;

    public static final int MAX_EXP = 99999;
    public static final int MAX_HP = 9999;
    public static final int MAX_MOV = 99;
    public static final int MAX_LEVEL = 9;

    public static final int MAX_TEAMS = 6;
    /**
     * These two team sentinels lie far above MAX_TEAMS, so they cannot equal an ordinary team
     * count.
     */
    public static final int TEAM_NEUTRAL = 4094;
    public static final int TEAM_NULL = 4095;

    public static final int ELEMENT_PHYSICAL = 0;
    public static final int ELEMENT_MAGIC = 1;

    public static final int TILE_TYPE_REGULAR = 0;
    public static final int TILE_TYPE_MOUNTAIN = 1;
    public static final int TILE_TYPE_FOREST = 2;
    public static final int TILE_TYPE_CASTLE = 3;
    public static final int TILE_TYPE_VILLAGE = 4;
    public static final int TILE_TYPE_TEMPLE = 5;
    public static final int TILE_TYPE_ROAD = 6;

    static final String SYS_KEY_VAR_STARTED = "#GS";
    static final String SYS_KEY_VAR_SEED = "#S";
    static final String SYS_KEY_VAR_STAGE_CODE = "#SC";
    static final String SYS_KEY_VAR_STAGE_NUMBER = "#SN";

    static final String SYS_KEY_MSG_REPAIRED = "M_INFO_REPAIRED";
    static final String SYS_KEY_MSG_OCCUPIED = "M_INFO_OCCUPIED";
}
