/*
 * Draws a 2ts-square framed cell that shows one unit with its information, using the same light
 * border and dark inset as TileFrame. It has no animation clock; each draw just renders the
 * current unit, or only the frame when the unit is null.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

import static net.albetix.zet.gui.GuiGlobalConst.COLOR_BORDER_LIGHT;
import static net.albetix.zet.gui.ZetApplication.ts;

public class UnitFrame extends Widget {

    private final ZetApplication context;

    private ZetUnit unit;

    public UnitFrame(ZetApplication context) {
        this.context = context;
    }

    public UnitFrame(ZetApplication context, int unit_id) {
        this(context);
        // Creates a unit of the given id at position 0, 0 through the engine, only for display.
        this.unit = context.zet.system.createUnit(unit_id, 0, 0);
    }

    public ZetUnit getUnit() {
        return unit;
    }

    public void setUnit(ZetUnit unit) {
        this.unit = unit;
    }

    @Override
    public float getPrefWidth() {
        return ts * 2;
    }

    @Override
    public float getPrefHeight() {
        return ts * 2;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();
        context.renderer.drawRect(x, y, width, height, COLOR_BORDER_LIGHT);
        context.renderer.drawRect(x + ts / 12f, y + ts / 12f, width - ts / 6f, height - ts / 6f, Color.DARK_GRAY);
        if (unit != null) {
            // The ts/2 offset centres the ts-sized unit in the 2ts preferred box.
            context.renderer.drawUnitWithInformation(unit, x + ts / 2f, y + ts / 2f, 0, ts, 0f);
        }
    }

}
