/*
 * Message log drawn as a table of wrapping labels, each prefixed with "> ". It is not an actor
 * itself, so callers invoke draw and update each frame. Adding a message makes the log fully
 * visible; after five seconds without a new message, update fades it out over about one second.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import net.albetix.zet.gui.ZetApplication;

public class MessagePane {

    /**
     * Left edge of the log. Label widths subtract it from world_width so lines wrap before the
     * screen edge.
     */
    private final float x;
    private final float world_width;
    private final boolean portrait;
    private float alpha;
    private final Table content;
    private final Array<Label> messages = new Array<Label>();

    private float delay;

    public MessagePane(float x, float y, float world_width, boolean portrait) {
        this.x = x;
        this.world_width = world_width;
        this.portrait = portrait;
        this.content = new Table();
        this.content.setPosition(x, y);
    }

    public void add(String message, Skin skin) {
        // messages holds the newest first, so its last entry is the oldest. Removing that entry
        // once the count exceeds eight caps the log at nine lines.
        if (messages.size > 8) {
            Label removed_message = messages.removeIndex(messages.size - 1);
            content.removeActor(removed_message);
        }
        Label message_label = new Label("", skin);
        message_label.setWrap(true);
        message_label.setText("> " + message);
        messages.insert(0, message_label);
        if (portrait) {
            // Portrait labels run to a quarter tile from the right edge; landscape labels stop
            // three tiles short of it.
            content.add(message_label).padTop(ZetApplication.ts / 8f).width(world_width - x - ZetApplication.ts / 4f).row();
        } else {
            content.add(message_label).padTop(ZetApplication.ts / 8f).width(world_width - x - ZetApplication.ts * 3).row();
        }
        content.pack();
        show();
    }

    public void draw(Batch batch) {
        // The fading alpha is passed as parentAlpha, so every label dims together.
        content.draw(batch, alpha);
    }

    public void reset() {
        messages.clear();
        content.clear();
    }

    public void show() {
        alpha = 1f;
        delay = 0;
    }

    public void update(float delta) {
        if (delay < 5f) {
            delay += delta;
        } else {
            alpha -= delta;
            if (alpha < 0) {
                alpha = 0;
            }
        }
    }

}
