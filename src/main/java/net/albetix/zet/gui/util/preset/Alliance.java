/*
 * Builds the alliance choices for a selector: one entry meaning all alliances, followed by
 * numbered ones.
 */
package net.albetix.zet.gui.util.preset;

import java.util.ArrayList;
import java.util.List;

import net.albetix.zet.gui.Lang;

public class Alliance {

    private final int alliance;

    private Alliance(int alliance) {
        this.alliance = alliance;
    }

    public int getAlliance() {
        return alliance;
    }

    @Override
    public String toString() {
        return alliance > 0 ? String.valueOf(alliance) : Lang.getText("L_ALL");
    }

    /**
     * Returns seven entries. The first is -1, shown as the L_ALL text because toString treats any
     * value not above zero that way; then come 1 to 6, shown as digits.
     */
    public static Alliance[] get() {
        List<Alliance> array = new ArrayList<>();
        array.add(new Alliance(-1));
        for (int i = 1; i <= 6; i++) {
            array.add(new Alliance(i));
        }
        return array.toArray(new Alliance[array.size()]);
    }
}
