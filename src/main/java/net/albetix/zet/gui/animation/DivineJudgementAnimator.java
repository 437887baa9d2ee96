/*
 * Draws a strike on one tile over DURATION seconds: a white bar from the tile's middle up to the
 * top of the game viewport, fading as time grows, with the spark frames stretched over the same
 * span laid on the tile. act adds nothing, and draw and finished read only the inherited time.
 * When built from a unit, init registers that unit's tile, so this animator draws the unit itself
 * and shakes it to a new random offset on every draw.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Random;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.ZetApplication;

/**
 * A fading white bolt falls from the top of the map onto one tile, with a spark over it. A struck
 * unit shakes; its damage follows as a hit point animation.
 */
class DivineJudgementAnimator extends UnitAnimator {

    private static final float DURATION = 0.4f;

    private final ZetUnit unit;
    private final int targetX;
    private final int targetY;

    private final Random random = new Random();

    private Animation<TextureRegion> spark;

    DivineJudgementAnimator(ZetApplication context, Position position) {
        super(context);
        // With no unit, init registers no tile, so the map keeps drawing whatever stands on it.
        this.unit = null;
        this.targetX = position.x;
        this.targetY = position.y;
    }

    DivineJudgementAnimator(ZetApplication context, ZetUnit unit) {
        super(context);
        this.unit = unit;
        // The tile is read once here, so where the bolt falls no longer follows the unit's
        // position.
        this.targetX = unit.position.x;
        this.targetY = unit.position.y;
    }

    @Override
    public void init() {
        // Each frame lasts DURATION over the frame count, so the last frame is reached just as
        // finished turns true; 8 frames would get 0.05 s each.
        spark = new Animation<>(DURATION / assets().animationSpark.length, assets().animationSpark);
        if (unit != null) {
            addPosition(targetX, targetY);
        }
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        float tileSize = ts();
        float x = getGameViewport().toStageX(targetX);
        float y = getGameViewport().toStageY(targetY);
        if (unit != null) {
            // The offset is uniform in [-tileSize/24, tileSize/24): with a 48-pixel tile, between
            // -2 and 2 pixels on each axis.
            float shakeX = random.nextFloat() * tileSize / 12 - tileSize / 24;
            float shakeY = random.nextFloat() * tileSize / 12 - tileSize / 24;
            drawUnitWithInformation(unit, targetX, targetY, shakeX, shakeY, 0, 0f);
        }
        float top = getGameViewport().getY() + getGameViewport().getHeight();
        // The bar is the middle third of the tile and starts at half its height. max(0, …) keeps
        // the height from going negative for a tile above the viewport top. Alpha is 1 -
        // time/DURATION, so at 0.2 s it is 0.5.
        renderer().drawRect(x + tileSize / 3, y + tileSize / 2, tileSize / 3, Math.max(0, top - y - tileSize / 2),
                Color.WHITE, 1 - time / DURATION);
        drawOnTile(batch, spark.getKeyFrame(time), targetX, targetY);
    }

    @Override
    public boolean finished() {
        return time >= DURATION;
    }
}
