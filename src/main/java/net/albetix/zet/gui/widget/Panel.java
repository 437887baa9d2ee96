/*
 * Table that paints a filled background and a border at its own bounds before drawing its
 * children, giving any contents a framed box.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;

public class Panel extends Table {

    private final ZetApplication context;

    public Panel(ZetApplication context) {
        super();
        this.context = context;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // This must come before super.draw so the children appear on top of the background.
        context.renderer.drawRect(
                getX(), getY(), getWidth(), getHeight(), GuiGlobalConst.COLOR_PANEL_BG
        );
        context.renderer.drawBorder(getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

}
