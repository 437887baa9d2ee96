/*
 * Describes a unit to place for a team at a map cell. Optional code, head and level are set
 * through chained setters that each return this.
 */
package net.albetix.zet.engine.stage;

public class ScriptableReinforcement {

    public final int index;
    public final int mapX;
    public final int mapY;
    public final int team;

    /**
     * Defaults hold when a setter is not called: no code, head -1 and level 0.
     */
    public String code = null;
    public int head = -1;
    public int level = 0;

    /**
     * Arguments come in the order index, team, mapX, mapY, which differs from the field order.
     */
    public ScriptableReinforcement(int index, int team, int mapX, int mapY) {
        this.index = index;
        this.mapX = mapX;
        this.mapY = mapY;
        this.team = team;
    }

    public ScriptableReinforcement Code(String code) {
        this.code = code;
        return this;
    }

    public ScriptableReinforcement Head(int head) {
        this.head = head;
        return this;
    }

    public ScriptableReinforcement Level(int level) {
        this.level = level;
        return this;
    }

}
