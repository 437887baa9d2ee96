/*
 * Maps between a rectangular map-display area on the stage and the tiles of the current map, and
 * keeps a scroll position, a zoom scale and the selected cursor tile. The tile size is the
 * application tile size times the scale. It is cached by update(), and every conversion below
 * relies on that cached value. Scrolling goes through drag(), which clamps the view to the padded
 * map, and focus() uses drag() to bring a tile to the centre. Map rows count downward from the top
 * of the area while stage y counts upward, so the y conversions flip the axis.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.base.ZetScreen;

public class GameScreenViewport {

    private final ZetApplication context;
    private final float viewport_x, viewport_y;
    private final float viewport_width, viewport_height;
    private final float padding;

    /**
     * Scroll offset of the map inside the area, in stage units; it starts at zero and is only
     * brought into range once drag() runs.
     */
    private float view_x, view_y;
    private float offset_x = 0.0f, offset_y = 0.0f;
    private float scale = 1.0f;
    /**
     * Cached ts(); it goes stale after a scale change until update() is called.
     */
    private float tileSize;

    /**
     * Reused by every conversion here; toMapPosition returns this same instance, so the next call
     * overwrites a previous result.
     */
    private final Vector2 out_position;

    private int cursor_map_x, cursor_map_y;

    public GameScreenViewport(ZetApplication context, int x, int y, int width, int height, float padding) {
        this.context = context;
        this.viewport_x = x;
        this.viewport_y = y;
        this.viewport_width = width;
        this.viewport_height = height;
        this.padding = padding;
        out_position = new Vector2();
        update();
    }

    public void drag(float dx, float dy) {
        view_x += dx;
        view_y += dy;
        validateViewPosition();
    }

    public void focus(int map_x, int map_y) {
        float tx = toStageX(map_x);
        float ty = toStageY(map_y);
        // Drags by the distance between the tile's current position and the position that centres
        // a tile in the area; because drag clamps, tiles near the map edge stay off-centre.
        drag(tx - (viewport_x + (viewport_width - tileSize) / 2), viewport_y + (viewport_height - tileSize) / 2 - ty);
        if (context.getScreen() instanceof GameScreen) {
            setCursorPosition(map_x, map_y);
        }
    }

    public int getCursorMapX() {
        return cursor_map_x;
    }

    public int getCursorMapY() {
        return cursor_map_y;
    }

    public float getHeight() {
        return viewport_height;
    }

    public float getScale() {
        return scale;
    }

    public float getWidth() {
        return viewport_width;
    }

    public float getX() {
        return viewport_x;
    }

    public float getY() {
        return viewport_y;
    }

    /**
     * Takes a tile's bottom-left corner; the low bounds are widened by one tile so that partly
     * visible tiles still count.
     */
    public boolean isWithinRenderArea(float x, float y) {
        return viewport_x - tileSize < x && x < viewport_x + viewport_width
                && viewport_y - tileSize < y && y < viewport_y + viewport_height;
    }

    public boolean isWithinViewportArea(float screen_x, float screen_y) {
        // The raw point is first tested against the application viewport's screen rectangle, so
        // points in letterbox bars are rejected before any conversion.
        if (!isInsideScreenViewport((int) screen_x, (int) screen_y)) {
            return false;
        }
        ((ZetScreen) context.getScreen()).screenToStageCoordinates(out_position.set(screen_x, screen_y));
        float stage_x = out_position.x;
        // Stage y is flipped to top-down, so the area's top edge becomes worldHeight minus
        // viewport_y minus viewport_height.
        float stage_y = context.viewport.getWorldHeight() - out_position.y;
        float stage_top = context.viewport.getWorldHeight() - viewport_height;
        return viewport_x <= stage_x && stage_x <= viewport_x + viewport_width
                && stage_top - viewport_y <= stage_y && stage_y <= (stage_top - viewport_y) + viewport_height;
    }

    public boolean setCursorMapX(int x) {
        if (cursor_map_x == x) {
            return false;
        } else {
            cursor_map_x = x;
            return true;
        }
    }

    public boolean setCursorMapY(int y) {
        if (cursor_map_y == y) {
            return false;
        } else {
            cursor_map_y = y;
            return true;
        }
    }

    public boolean setCursorPosition(int x, int y) {
        boolean x_updated = setCursorMapX(x);
        boolean y_updated = setCursorMapY(y);
        // Both setters run before the results are combined, so short-circuiting cannot skip the y
        // update.
        boolean updated = x_updated || y_updated;
        if (updated && context.getScreen() instanceof GameScreen) {
            ((GameScreen)context.getScreen()).infoPane.update();
        }
        return updated;
    }

    public void setOffsetX(float offset) {
        this.offset_x = offset;
    }

    public void setOffsetY(float offset) {
        this.offset_y = offset;
    }

    public void setScale(float scale) {
        this.scale = scale;
        update();
        // Re-centres on the cursor tile so that zooming keeps it in view; the cursor values are
        // unchanged, so focus does not refresh the info pane.
        focus(cursor_map_x, cursor_map_y);
    }

    public Vector2 toMapPosition(int screen_x, int screen_y) {
        ((ZetScreen) context.getScreen()).screenToStageCoordinates(out_position.set(screen_x, screen_y));
        float stage_x = out_position.x;
        float stage_y = context.viewport.getWorldHeight() - out_position.y;
        // Now the height of the area minus the point's upward stage y.
        stage_y -= (context.viewport.getWorldHeight() - viewport_height);
        int width = getMap().width;
        int map_x = (int) ((stage_x - viewport_x + view_x) / tileSize);
        map_x = map_x < width ? map_x : width - 1;
        map_x = map_x >= 0 ? map_x : 0;
        int height = getMap().height;
        // Adding viewport_y gives the distance down from the area's top edge; adding view_y
        // mirrors toStageY. Example: tileSize 48, view_y 0, distance 130 gives row 2 after
        // truncation, then clamping into 0..height-1.
        int map_y = (int) ((stage_y + viewport_y + view_y) / tileSize);
        map_y = map_y < height ? map_y : height - 1;
        map_y = map_y >= 0 ? map_y : 0;
        return out_position.set(map_x, map_y);
    }

    public int toStageX(int map_x) {
        return (int) (viewport_x + map_x * tileSize - view_x + offset_x);
    }

    public int toStageY(int map_y) {
        // Row 0 sits at the top of the area; subtracting one more tileSize yields the tile's
        // bottom edge, and the int cast truncates.
        return (int) (viewport_y + (viewport_height - map_y * tileSize) - tileSize + view_y - offset_y);
    }

    public float ts() {
        return ZetApplication.ts * scale;
    }

    public void update() {
        tileSize = ts();
    }

    protected ZetMap getMap() {
        return context.zet.system.map;
    }

    private boolean isInsideScreenViewport(int x, int y) {
        int screen_x = context.viewport.getScreenX();
        int screen_width = context.viewport.getScreenWidth();
        int screen_top = context.viewport.getScreenY();
        int screen_height = context.viewport.getScreenHeight();
        // Input y counts down from the top of the window while the viewport's screen y counts up,
        // so y is flipped first.
        y = Gdx.graphics.getHeight() - 1 - y;
        return screen_x <= x && x < screen_x + screen_width
                && screen_top <= y && y < screen_top + screen_height;
    }

    private void validateViewPosition() {
        float map_width = getMap().width * tileSize;
        float map_height = getMap().height * tileSize;
        // Example: 10 columns at 48 give map_width 480; in an 800-wide area with padding 24, 800
        // is not below 528, so view_x becomes -160 and toStageX(0) lands 160 right of viewport_x,
        // centring the map.
        if (viewport_width < map_width + 2 * padding) {
            // The negated comparison also replaces NaN, which fails every comparison.
            if (!(view_x >= -padding)) view_x = -padding;
            if (!(view_x <= map_width - viewport_width + padding)) view_x = map_width - viewport_width + padding;
        } else {
            view_x = (map_width - viewport_width) / 2;
        }
        if (viewport_height < map_height + 2 * padding) {
            if (!(view_y >= -padding)) view_y = -padding;
            if (!(view_y <= map_height - viewport_height + padding)) view_y = map_height - viewport_height + padding;
        } else {
            view_y = (map_height - viewport_height) / 2;
        }
    }

}
