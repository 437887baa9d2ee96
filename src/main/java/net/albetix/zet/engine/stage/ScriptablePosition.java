package net.albetix.zet.engine.stage;

import net.albetix.zet.engine.system.Position;

/**
 * Snapshot of a map cell handed to scripts; later changes to the position are not reflected.
 */
public class ScriptablePosition {

    private final int mapX;
    private final int mapY;

    private ScriptablePosition(Position position) {
        this.mapX = position.x;
        this.mapY = position.y;
    }

    public int GetMapX() {
        return mapX;
    }

    public int GetMapY() {
        return mapY;
    }

    public static ScriptablePosition create(Position position) {
        return position == null ? null : new ScriptablePosition(position);
    }

}
