/*
 * Keeps the replaced target drawn still on its tile while the new unit slides from (fromX, fromY)
 * onto it. The slide takes walkTime of the Manhattan distance. Only the target's tile is
 * registered, so the map still draws the start tile.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

/**
 * A new unit moves from (x, y) onto the tile of the unit it replaces, which stays until the end.
 */
class MoveOverAnimator extends UnitAnimator {

    private final ZetUnit unit;
    private final ZetUnit target;
    private final int fromX, fromY;

    private float duration;

    MoveOverAnimator(ZetApplication context, ZetUnit unit, ZetUnit target, int x, int y) {
        super(context);
        this.unit = unit;
        this.target = target;
        this.fromX = x;
        this.fromY = y;
    }

    @Override
    public void init() {
        // walkTime never goes below one tile's worth: from the same tile it is 1/7.5, about 0.133
        // s.
        duration = walkTime(fromX, fromY, target.position.x, target.position.y);
        addPosition(target.position);
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        drawUnitWithInformation(target, target.position.x, target.position.y, 0, 0, frame(2), 0f);
        // min(1, …) holds the unit on the target once time passes duration.
        drawUnitOnWay(unit, fromX, fromY, target.position.x, target.position.y, Math.min(1, time / duration), 0f);
    }

    @Override
    public boolean finished() {
        return time >= duration;
    }
}
