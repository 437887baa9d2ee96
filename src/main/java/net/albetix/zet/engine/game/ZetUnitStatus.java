/*
 * Lists unit status effects, each flagged as negative or not, with int codes equal to their
 * ordinals.
 */
package net.albetix.zet.engine.game;

import net.albetix.zet.engine.util.ZetUtility;

public enum ZetUnitStatus {

    NONE(false),
    POISONED(true),
    INSPIRED(false),
    BLINDED(true),
    WEAKENED(true);

    public final boolean negative;

    private ZetUnitStatus(boolean negative) {
        this.negative = negative;
    }

    /**
     * Overloads rather than overrides Object.equals, comparing a raw code with this ordinal.
     */
    public boolean equals(int code) {
        return code == this.ordinal();
    }

    public static ZetUnitStatus fromCode(int code) {
        return ZetUtility.arrayGet(values(), code, NONE);
    }

}
