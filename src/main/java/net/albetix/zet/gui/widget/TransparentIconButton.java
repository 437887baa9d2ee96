/*
 * A button with an empty ButtonStyle, so it has no skin background, that draws a texture region
 * centred on itself, scaled so 24 source pixels span one ts.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import static net.albetix.zet.gui.ZetApplication.ts;

public class TransparentIconButton extends Button {

    private final float icon_width;
    private final float icon_height;
    private TextureRegion icon;

    public TransparentIconButton(TextureRegion icon) {
        this.setStyle(new ButtonStyle());
        this.icon = icon;
        // Size is fixed here from the first icon. For example, a 24×24 region becomes ts×ts, and a
        // 48-pixel-wide region becomes 2ts wide. setIcon keeps these sizes.
        this.icon_width = ts * icon.getRegionWidth() / 24f;
        this.icon_height = ts * icon.getRegionHeight() / 24f;
    }

    public void setIcon(TextureRegion icon) {
        this.icon = icon;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float offset_x = (this.getWidth() - icon_width) / 2;
        float offset_y = (this.getHeight() - icon_height) / 2;
        batch.draw(icon,
                this.getX() + offset_x,
                this.getY() + offset_y,
                icon_width,
                icon_height);
        // Calls super.draw after the icon, so anything the Button draws, such as its children,
        // appears on top.
        super.draw(batch, parentAlpha);
    }

}
