/*
 * Lays out an icon image next to a text label in a single row, sizing the icon from the global
 * tile size. The label starts empty and is changed later through setText or getContent.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.gui.ZetApplication;

public class IconLabel extends Table {

    private final Label content;

    public IconLabel(TextureRegion icon, Skin skin) {
        super();
        // The icon is scaled by ts/24 on each axis, so a 24-pixel region spans exactly one tile
        // and a 12-pixel region spans half a tile.
        float icon_width = ZetApplication.ts * icon.getRegionWidth() / 24f;
        float icon_height = ZetApplication.ts * icon.getRegionHeight() / 24f;
        add(new Image(icon)).size(icon_width, icon_height).padRight(ZetApplication.ts / 8f);
        content = new Label("", skin);
        add(content);
    }

    public Label getContent() {
        return content;
    }

    public void setText(CharSequence text) {
        this.content.setText(text);
    }

}
