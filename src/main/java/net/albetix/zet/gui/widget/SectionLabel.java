/*
 * Centered heading label framed by white horizontal lines along its bottom and top edges, drawn
 * through the application's renderer before the text.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.ZetApplication;

public class SectionLabel extends Label {

    private final ZetApplication context;

    public SectionLabel(ZetApplication context, String text) {
        super(text, context.assets.skin);
        setAlignment(Align.center);
        this.context = context;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        context.renderer.drawHorizontalLine(getX(), getY(), getWidth(), Color.WHITE);
        context.renderer.drawHorizontalLine(getX(), getY() + getHeight(), getWidth(), Color.WHITE);
        super.draw(batch, parentAlpha);
    }

}
