/*
 * Builds a one-row table from a small CircleButton that takes no touch and a Label. setFlip
 * rebuilds the row with the label either before or after the circle. The constructor calls it once
 * with false, so the circle starts on the left.
 */
package net.albetix.zet.gui.widget;

import static net.albetix.zet.gui.ZetApplication.ts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;

/**
 * An icon in a small circle with a label beside it. Flipped, the circle goes to the right and the
 * label is right-aligned against it.
 */
public class SmallCircleLabel extends Table {

    private final CircleButton circle;
    private final Label label;

    public SmallCircleLabel(ZetApplication context, TextureRegion icon) {
        circle = new CircleButton(context, CircleButton.Type.SMALL, icon);
        // Disabling touch stops the circle from receiving input, so it acts only as an icon.
        circle.setTouchable(Touchable.disabled);
        label = new Label("", context.assets.skin);
        setFlip(false);
    }

    public void setFlip(boolean flip) {
        // Clearing first means repeated calls reorder the two actors instead of adding cells.
        clearChildren();
        if (flip) {
            // The expanding label takes the spare width and pushes the circle to the far edge. The
            // ts/8 gap always sits between the label and the circle.
            add(label).expandX().right().padRight(ts / 8f);
        }
        add(circle).size(GuiGlobalConst.Sizes.scw(), GuiGlobalConst.Sizes.sch());
        if (!flip) {
            add(label).expandX().left().padLeft(ts / 8f);
        }
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setTextColor(Color color) {
        label.setColor(color);
    }

}
