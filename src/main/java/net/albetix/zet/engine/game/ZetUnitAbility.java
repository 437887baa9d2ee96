/*
 * Lists the unit abilities, whose ordinal positions act as their int codes.
 */
package net.albetix.zet.engine.game;

import net.albetix.zet.engine.util.ZetUtility;

public enum ZetUnitAbility {

    VILLAGE_CAPTOR,
    CASTLE_CAPTOR,
    REPAIRER,
    AIR_FORCE,
    MARKSMAN,
    DESTROYER,
    SUMMONER,
    HEALER,
    POISONER,
    UNDEAD,
    MELEE_MASTER,
    RANGED_DEFENDER,
    SON_OF_WATER,
    SON_OF_FOREST,
    SON_OF_MOUNTAIN,
    BLOODTHIRSTY,
    COUNTER_MADNESS,
    SELF_REPAIR,
    ATTACK_AURA,
    CLEANSING_AURA,
    WEAKENING_AURA,
    ASSAULT_FORCE,
    SON_OF_LAND,
    BLINDING_ATTACK,
    SUPPORTER,
    GRIM_REAPER;

    public static ZetUnitAbility fromCode(int code) {
        // Looks up the constant at index code in declaration order, passing null as the fallback,
        // so reordering or inserting constants changes what stored codes mean.
        return ZetUtility.arrayGet(values(), code, null);
    }

}
