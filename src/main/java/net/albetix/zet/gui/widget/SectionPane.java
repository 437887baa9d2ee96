/*
 * Table with optional white separator lines along its bottom and top edges, both shown by default.
 * setSplitterVisible turns each one on or off, and draw paints the enabled lines before the
 * children.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.gui.ZetApplication;

public class SectionPane extends Table {

    private boolean top_enabled, bottom_enabled;

    private final ZetApplication context;

    public SectionPane(ZetApplication context) {
        super();
        this.top_enabled = true;
        this.bottom_enabled = true;
        this.context = context;
    }

    public void setSplitterVisible(boolean top_enabled, boolean bottom_enabled) {
        this.top_enabled = top_enabled;
        this.bottom_enabled = bottom_enabled;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The bottom line sits at getY and the top line at getY plus the height, the same
        // placement SectionLabel uses.
        if (bottom_enabled) {
            context.renderer.drawHorizontalLine(getX(), getY(), getWidth(), Color.WHITE);
        }
        if (top_enabled) {
            context.renderer.drawHorizontalLine(getX(), getY() + getHeight(), getWidth(), Color.WHITE);
        }
        super.draw(batch, parentAlpha);
    }

}
