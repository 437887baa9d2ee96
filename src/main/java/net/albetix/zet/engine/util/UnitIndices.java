/*
 * Holds int constants, one per unit kind, using 0 to 9 and 12 to 20.
 */
package net.albetix.zet.engine.util;

public class UnitIndices {

    public static final int SOLDIER = 0;
    public static final int ARCHER = 1;
    public static final int AQUA_ELEMENTAL = 2;
    public static final int SORCERESS = 3;
    public static final int SPIRIT = 4;
    public static final int WOLF = 5;
    public static final int GOLEM = 6;
    public static final int CATAPULT = 7;
    public static final int DRAGON = 8;
    public static final int COMMANDER = 9;
    /**
     * 10 and 11 have no name here, so the indices are not contiguous.
     */
    public static final int PALADIN = 12;
    public static final int BERSERKER = 13;
    public static final int GHOST = 14;
    public static final int BLACK_MAGE = 15;
    public static final int WOLF_ARCHER = 16;
    public static final int ICE_ELEMENTAL = 17;
    public static final int SLIME = 18;
    public static final int MERMAID = 19;
    public static final int DRYAD = 20;

}
