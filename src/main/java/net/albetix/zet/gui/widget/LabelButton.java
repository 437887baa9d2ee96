/*
 * Clickable text label: a ClickListener tracks presses, and while it reports a visual press, draw
 * fills a dark rectangle behind the text. Subclasses such as ReferenceLabel add their own click
 * handlers on top.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;

public class LabelButton extends Label {

    protected final ZetApplication context;
    private final ClickListener click_listener;

    public LabelButton(ZetApplication context, CharSequence text) {
        super(text, context.assets.skin);
        this.context = context;
        this.click_listener = new ClickListener();
        addListener(click_listener);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The highlight is drawn before super.draw so that it sits underneath the text.
        if (click_listener.isVisualPressed()) {
            context.renderer.drawRect(getX(), getY(), getWidth(), getHeight(), GuiGlobalConst.COLOR_BORDER_DARK);
        }
        super.draw(batch, parentAlpha);
    }

}
