/*
 * Draws a full-screen preview of a map. setMap() supplies the map and its name before the dialog
 * is shown. show() fills the dialog with an invisible button the size of the owner, resets the
 * animation clock and creates a fresh viewport that starts one tile in on the y axis, leaving a
 * one-tile strip for the name. act() advances the viewport and the clock, and drawCustom() paints
 * black, then tiles, then units, then the name strip. A capture listener pans the viewport with
 * pointer 0 and closes the dialog on a short tap.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.Iterator;

import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.screen.GameScreenViewport;

public class MapPreviewDialog extends ZetDialog<ZetScreen> {

    private ZetMap map;
    private String name;

    private GameScreenViewport viewport;
    /**
     * touchX/touchY hold where the press began and dragX/dragY the last drag point, so their
     * difference measures how far the pointer travelled.
     */
    private int touchX, touchY, dragX, dragY;
    private float time;

    /**
     * The empty-style button is sized to the whole owner in show() so the dialog covers the
     * screen.
     */
    private final Button base;

    public MapPreviewDialog(ZetScreen screen) {
        super(screen);
        this.backgroundVisible = false;
        this.base = new Button(new Button.ButtonStyle());
        // As a capture listener, it sees touches before the base button does.
        this.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    if (isWithinViewportArea((int) x, (int) y)) {
                        touchX = (int) x;
                        touchY = (int) y;
                        dragX = (int) x;
                        dragY = (int) y;
                    }
                }
                // Returning true for every press keeps touchDragged and touchUp coming for this
                // pointer, even when the press landed outside the viewport.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer == 0) {
                    if (isWithinViewportArea((int) x, (int) y)) {
                        // Deltas are previous minus current, and y is negated for the viewport. A
                        // move from (100, 200) to (110, 190) gives dx = -10, dy = 10 and drag(-10,
                        // -10).
                        int dx = dragX - (int) x;
                        int dy = dragY - (int) y;
                        viewport.drag(dx, -dy);
                        dragX = (int) x;
                        dragY = (int) y;
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0 && isWithinViewportArea((int) x, (int) y)) {
                    float dd = getDragDistance();
                    // The drag distance is the larger axis offset between press and last drag
                    // point. With viewport.ts() = 48, a release within 24 px counts as a tap and
                    // closes the dialog. A press at (100, 100) dragged to (110, 130) gives 30, so
                    // nothing closes.
                    if (dd <= viewport.ts() / 2) {
                        owner.closeCurrentDialog();
                    }
                }
            }
        });
    }

    public void setMap(ZetMap map, String name) {
        this.map = map;
        this.name = name;
    }

    /**
     * Visits every position of the map and draws only the tiles whose stage coordinates fall
     * inside the render area.
     */
    private void drawMap(int frame) {
        Iterator<?> iterator = map.iterator();
        while (iterator.hasNext()) {
            Position position = (Position) iterator.next();
            int tile = map.tileIndexGet(position);
            int team = map.tileTeamGet(position);
            float mapX = viewport.toStageX(position.x);
            float mapY = viewport.toStageY(position.y);
            if (viewport.isWithinRenderArea(mapX, mapY)) {
                renderer().drawTile(tile, team, true, mapX, mapY, ts, frame);
            }
        }
    }

    private void drawUnits(int frame) {
        // Units are drawn after tiles so they appear on top, and each is culled the same way as
        // tiles.
        for (Position position : map._positionsUnit) {
            float mapX = viewport.toStageX(position.x);
            float mapY = viewport.toStageY(position.y);
            if (viewport.isWithinRenderArea(mapX, mapY)) {
                ZetUnit unit = map.unitGet(position);
                renderer().drawUnitWithInformation(unit, mapX, mapY, frame, ts, 0);
            }
        }
    }

    /**
     * Toggles between frames 0 and 1 every 0.3 s. For example, time 0.25 gives 0, 0.45 gives 1 and
     * 0.65 gives 2 % 2 = 0.
     */
    private int frame() {
        return (int) (time / 0.3f) % 2;
    }

    private float getDragDistance() {
        return Math.max(Math.abs(dragX - touchX), Math.abs(dragY - touchY));
    }

    private boolean isWithinViewportArea(int x, int y) {
        return viewport.isWithinViewportArea(x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        viewport.update();
        time += delta;
    }

    @Override
    protected void drawCustom(Batch batch, float delta) {
        // The black fill clears the whole owner area. The name strip is drawn last, so it covers
        // any map content that falls under it.
        renderer().drawRect(0, 0, owner.getWidth(), owner.getHeight(), Color.BLACK);
        int frame = frame();
        drawMap(frame);
        drawUnits(frame);
        renderer().drawRect(0, 0, owner.getWidth(), ts, GuiGlobalConst.COLOR_PANEL_BG);
        renderer().drawTopBottomBorder(0, 0, owner.getWidth(), ts);
        renderer().drawTextCenter(name, 0, 0, owner.getWidth(), ts);
    }

    @Override
    public void show() {
        // clearChildren() removes the base button from an earlier show so it is not added twice.
        clearChildren();
        add(base).size(owner.getWidth(), owner.getHeight());
        pack();
        time = 0;
        // A new viewport per show means each preview starts with its own pan state.
        viewport = new PreviewGameViewport(0, (int) ts, (int) owner.getWidth(), (int) (owner.getHeight() - ts), 0);
        viewport.drag(0, 0);
    }

    @Override
    public void update() {
        // Both shared buttons are hidden, so a tap inside the viewport is the way to close the
        // preview.
        owner.setDialogConfirmButtonVisible(false);
        owner.setDialogCancelButtonVisible(false);
    }

    @Override
    protected void cancel() {
    }

    @Override
    protected void confirm() {
    }

    /**
     * getMap() reads the dialog's field on each call, so a later setMap() changes what this
     * viewport sees.
     */
    private class PreviewGameViewport extends GameScreenViewport {

        private PreviewGameViewport(int x, int y, int width, int height, float offset) {
            super(MapPreviewDialog.this.context, x, y, width, height, offset);
        }

        @Override
        protected ZetMap getMap() {
            return MapPreviewDialog.this.map;
        }
    }
}
