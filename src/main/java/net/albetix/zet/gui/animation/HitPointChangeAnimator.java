package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

/**
 * Each unit with its signed change in large digits over its tile, e.g. +20 for a heal.
 */
class HitPointChangeAnimator extends UnitAnimator {

    private final ZetUnit[] units;
    private final int[] changes;

    HitPointChangeAnimator(ZetApplication context, ZetUnit[] units, int[] changes) {
        super(context);
        this.units = units;
        this.changes = changes;
    }

    @Override
    public void init() {
        // The copies are drawn, as units that die of the change are already off the map.
        for (ZetUnit unit : units) {
            addPosition(unit.position);
        }
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        float tileSize = ts();
        for (int i = 0; i < units.length; i++) {
            ZetUnit unit = units[i];
            drawUnitWithInformation(unit, unit.position.x, unit.position.y, 0, 0, 0, 0f);
            float offsetX = (tileSize - renderer().getLargeNumberWidth(changes[i], true, tileSize)) / 2;
            renderer().drawLargeNumber(changes[i], true, getGameViewport().toStageX(unit.position.x) + offsetX,
                    getGameViewport().toStageY(unit.position.y), tileSize);
        }
    }

    @Override
    public boolean finished() {
        return time >= 0.5f;
    }
}
