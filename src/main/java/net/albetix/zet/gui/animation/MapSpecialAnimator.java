/*
 * Picks its frames from the preset and spreads them over DURATION: DUST gives dust, SUMMON gives
 * smoke and any other preset gives the spark. Each draw paints the given units first and then the
 * current frame on every tile. init must run before draw, because it builds effect and appends the
 * units' tiles to tiles. Only the units' tiles are registered with addPosition, plus every tile
 * for SUMMON, so the map hides its own units there while this animator runs.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.albetix.zet.engine.animation.MapAnimationPreset;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.ZetApplication;

/**
 * Plays an effect once over tiles or units: SPARK (team change, destruction, support), DUST
 * (destroyed units) or SMOKE (summon). Given units are drawn under the effect, so destroyed ones
 * stay until it ends; a summoned unit appears when the smoke ends.
 */
class MapSpecialAnimator extends UnitAnimator {

    private static final float DURATION = 0.4f;

    private final List<Position> tiles = new ArrayList<>();
    private final Collection<ZetUnit> units;
    private final MapAnimationPreset preset;

    private Animation<TextureRegion> effect;

    MapSpecialAnimator(ZetApplication context, Collection<Position> tiles, Collection<ZetUnit> units, MapAnimationPreset preset) {
        super(context);
        // A null tile collection is allowed; the units then supply every tile.
        if (tiles != null) {
            this.tiles.addAll(tiles);
        }
        this.units = units;
        this.preset = preset;
    }

    @Override
    public void init() {
        // Any preset other than DUST and SUMMON uses the spark frames.
        TextureRegion[] frames = preset == MapAnimationPreset.DUST ? assets().animationDust
                : preset == MapAnimationPreset.SUMMON ? assets().animationSmoke : assets().animationSpark;
        effect = new Animation<>(DURATION / frames.length, frames);
        if (units != null) {
            for (ZetUnit unit : units) {
                // A tile passed both as a tile and through a unit is listed twice, so its frame is
                // drawn twice in the same spot.
                tiles.add(unit.position);
                addPosition(unit.position);
            }
        }
        // For SUMMON every effect tile is hidden from the map, so a unit standing there stays out
        // of sight until the smoke ends. Other presets leave units on plain tiles to the map.
        if (preset == MapAnimationPreset.SUMMON) {
            for (Position tile : tiles) {
                addPosition(tile);
            }
        }
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        // Units are drawn first so the effect frame covers them.
        if (units != null) {
            for (ZetUnit unit : units) {
                drawUnitWithInformation(unit, unit.position.x, unit.position.y, 0, 0, 0, 0f);
            }
        }
        TextureRegion frame = effect.getKeyFrame(time);
        for (Position tile : tiles) {
            drawOnTile(batch, frame, tile.x, tile.y);
        }
    }

    @Override
    public boolean finished() {
        return time >= DURATION;
    }
}
