/*
 * init copies each unit's tile into targets, in the same order as units, and registers it. When
 * the units walk in, init also stretches duration to the longest walk. Each draw then either
 * slides every unit from the shared start or plays the smoke on its tile. The smoke frames are
 * timed over the initial 0.4 s, and in the smoke case duration keeps that value.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.ZetApplication;

/**
 * New units walk in from (x, y) to their tiles, or appear in smoke when x or y is negative.
 */
class ReinforcementAnimator extends UnitAnimator {

    private final List<ZetUnit> units;
    private final List<Position> targets = new ArrayList<>();
    private final int fromX, fromY;

    private Animation<TextureRegion> smoke;
    /**
     * Starts at 0.4 s, the smoke length and the floor for a walk. A walk of 5 tiles raises it to
     * 5/7.5, about 0.667 s; a walk of 2 tiles (0.267 s) leaves 0.4.
     */
    private float duration = 0.4f;

    ReinforcementAnimator(ZetApplication context, List<ZetUnit> units, int x, int y) {
        super(context);
        this.units = units;
        this.fromX = x;
        this.fromY = y;
    }

    private boolean walking() {
        // Both coordinates must be non-negative; a negative one means there is no start tile.
        return fromX >= 0 && fromY >= 0;
    }

    @Override
    public void init() {
        smoke = new Animation<>(duration / assets().animationSmoke.length, assets().animationSmoke);
        for (ZetUnit unit : units) {
            // A new Position is stored, so the target keeps the coordinates read here.
            Position target = new Position(unit.position.x, unit.position.y);
            targets.add(target);
            addPosition(target);
            if (walking()) {
                duration = Math.max(duration, walkTime(fromX, fromY, target.x, target.y));
            }
        }
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        for (int i = 0; i < units.size(); i++) {
            Position target = targets.get(i);
            if (walking()) {
                // All units share one duration, so nearer units move more slowly and every unit
                // arrives at the same moment.
                drawUnitOnWay(units.get(i), fromX, fromY, target.x, target.y, Math.min(1, time / duration), 0f);
            } else {
                // In the smoke case only the frame is drawn, so the units appear from the map once
                // the animator ends.
                drawOnTile(batch, smoke.getKeyFrame(time), target.x, target.y);
            }
        }
    }

    @Override
    public boolean finished() {
        return time >= duration;
    }
}
