/*
 * Moves the unit and its carrier together from the unit's tile to (toX, toY), with the carrier
 * drawn a third of a tile higher. Both end tiles are registered, so the map hides the unit at the
 * start and whatever stands at the destination for the whole trip.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

/**
 * A carrier lifts a unit from its tile and takes it to (x, y); a destination off the map takes it
 * away.
 */
class UnitCarryAnimator extends UnitAnimator {

    private final ZetUnit unit;
    private final ZetUnit carrier;
    private final int fromX, fromY;
    private final int toX, toY;

    private float duration;

    UnitCarryAnimator(ZetApplication context, ZetUnit unit, ZetUnit carrier, int x, int y) {
        super(context);
        this.unit = unit;
        this.carrier = carrier;
        // The start is fixed from the unit's position at construction.
        this.fromX = unit.position.x;
        this.fromY = unit.position.y;
        this.toX = x;
        this.toY = y;
    }

    @Override
    public void init() {
        duration = walkTime(fromX, fromY, toX, toY);
        addPosition(fromX, fromY);
        addPosition(toX, toY);
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        // f goes from 0 to 1 over duration and then stays at 1. Both draws share it, so the
        // carrier keeps the same spot above the unit.
        float f = Math.min(1, time / duration);
        drawUnitOnWay(unit, fromX, fromY, toX, toY, f, 0f);
        drawUnitOnWay(carrier, fromX, fromY, toX, toY, f, ts() / 3);
    }

    @Override
    public boolean finished() {
        return time >= duration;
    }
}
