/*
 * A scroll pane that wraps an actor using the application skin. It resets the batch alpha after
 * drawing.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.GuiUtility;

public class WrapperScrollPane extends ScrollPane {

    public WrapperScrollPane(ZetApplication context, Actor actor) {
        super(actor, context.assets.skin);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Sets the batch alpha back to parentAlpha after the pane draws, so actors drawn later do
        // not inherit the alpha the pane's own drawing left on the batch.
        GuiUtility.setBatchAlpha(batch, parentAlpha);
    }
}
