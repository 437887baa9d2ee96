/*
 * init registers the unit's tile. Each draw passes a brightness that falls from 1 to 0 over
 * DURATION and lays the matching spark frame on top.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

/**
 * The unit, already at its new level, lights up and fades back while a spark plays over it.
 */
class UnitLevelUpAnimator extends UnitAnimator {

    private static final float DURATION = 0.5f;

    private final ZetUnit unit;

    private Animation<TextureRegion> spark;

    UnitLevelUpAnimator(ZetApplication context, ZetUnit unit) {
        super(context);
        this.unit = unit;
    }

    @Override
    public void init() {
        // The frames are spread over DURATION, so the spark ends just as finished turns true.
        spark = new Animation<>(DURATION / assets().animationSpark.length, assets().animationSpark);
        addPosition(unit.position);
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        // Brightness is 1 - time/DURATION, clamped at 0: 0.25 s gives 0.5, and any time past 0.5 s
        // gives 0.
        drawUnitWithInformation(unit, unit.position.x, unit.position.y, 0, 0, 0, Math.max(0, 1 - time / DURATION));
        drawOnTile(batch, spark.getKeyFrame(time), unit.position.x, unit.position.y);
    }

    @Override
    public boolean finished() {
        return time >= DURATION;
    }
}
