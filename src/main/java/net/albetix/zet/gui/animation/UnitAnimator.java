package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashSet;
import java.util.Set;

import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.screen.GameScreen;

/**
 * An animator that draws the units of some map tiles itself. While it is the current animation,
 * the map skips the units of those tiles.
 */
public abstract class UnitAnimator extends Animator {

    // Units walk 7.5 tiles a second, as in UnitMoveAnimator.
    static final float TILES_PER_SECOND = 7.5f;

    /**
     * Time to walk from one tile to another, a tile's worth at least.
     */
    static float walkTime(int x, int y, int toX, int toY) {
        return Math.max(1, Math.abs(toX - x) + Math.abs(toY - y)) / TILES_PER_SECOND;
    }

    private final Set<Position> positions = new HashSet<>();

    UnitAnimator(ZetApplication application) {
        super(application);
    }

    /**
     * A null position (off the map) is ignored.
     */
    void addPosition(Position position) {
        if (position != null) {
            addPosition(position.x, position.y);
        }
    }

    void addPosition(int x, int y) {
        positions.add(new Position(x, y));
    }

    public boolean checkAnimating(int x, int y) {
        return positions.contains(new Position(x, y));
    }

    /**
     * The zoomed tile size; the inherited ts field is the unzoomed one.
     */
    float ts() {
        return getGameViewport().ts();
    }

    ZetMap getMap() {
        return context.zet.system.map;
    }

    /**
     * The map's own frame counter, so animated units step in time with the others.
     */
    int frame(int n) {
        return ((GameScreen) context.getScreen()).gameRenderer.frame(n);
    }

    void drawUnitWithInformation(ZetUnit unit, int mapX, int mapY, float dx, float dy, int frame, float brightness) {
        renderer().drawUnitWithInformation(unit, getGameViewport().toStageX(mapX) + dx, getGameViewport().toStageY(mapY) + dy,
                frame, ts(), brightness);
    }

    /**
     * Draws the unit the fraction f of the way from tile (x1, y1) to tile (x2, y2), lifted by lift.
     */
    void drawUnitOnWay(ZetUnit unit, int x1, int y1, int x2, int y2, float f, float lift) {
        float dx = (getGameViewport().toStageX(x2) - getGameViewport().toStageX(x1)) * f;
        float dy = (getGameViewport().toStageY(y2) - getGameViewport().toStageY(y1)) * f;
        drawUnitWithInformation(unit, x1, y1, dx, dy + lift, frame(2), 0f);
    }

    /**
     * Draws one frame of an effect over a whole tile.
     */
    void drawOnTile(Batch batch, TextureRegion region, int mapX, int mapY) {
        batch.draw(region, getGameViewport().toStageX(mapX), getGameViewport().toStageY(mapY), ts(), ts());
    }

}
