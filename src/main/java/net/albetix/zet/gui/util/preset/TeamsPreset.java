/*
 * Lists team-count filters: 2 to 6 are shown as digits, and ALL, stored as -1, is shown as the
 * L_ALL text.
 */
package net.albetix.zet.gui.util.preset;

import net.albetix.zet.gui.Lang;

public enum TeamsPreset {

    ALL(-1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6);

    private final int teams;

    TeamsPreset(int teams) {
        this.teams = teams;
    }

    public int getTeams() {
        return teams;
    }

    @Override
    public String toString() {
        return teams > 0 ? Integer.toString(teams) : Lang.getText("L_ALL");
    }
}
