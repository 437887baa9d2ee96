/*
 * A large circle button that shows a game unit, drawn by the renderer, in place of a texture icon.
 * The unit can be null or replaced at any time.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.ZetApplication;

import static net.albetix.zet.gui.ZetApplication.ts;

public class UnitCircleButton extends CircleButton {

    private ZetUnit unit;

    public UnitCircleButton(ZetApplication context) {
        this(context, null);
    }

    public UnitCircleButton(ZetApplication context, ZetUnit unit) {
        // The null TextureRegion is cast to pick that constructor overload. drawIcon draws the
        // unit instead.
        super(context, CircleButton.Type.LARGE, (TextureRegion) null);
        this.unit = unit;
    }

    public ZetUnit getUnit() {
        return unit;
    }

    public void setUnit(ZetUnit unit) {
        this.unit = unit;
    }

    @Override
    protected void drawIcon(Batch batch, float parentAlpha) {
        float offset_x = (this.getWidth() - ts) / 2;
        float offset_y = (this.getHeight() - ts) / 2;
        if (unit != null) {
            // Centres a ts-sized unit in the button; when unit is null only the attention overlay
            // is drawn.
            context.renderer.drawUnitWithInformation(unit, this.getX() + offset_x, this.getY() + offset_y, 0, ts, 0f);
        }
        drawAttention(batch, parentAlpha);
    }

}
