package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.screen.GameScreenViewport;

/**
 * A dark band across the middle of the map with one or two lines of text, shown for its duration.
 */
class MessageAnimator extends Animator {

    private final String[] lines;
    private final float duration;

    MessageAnimator(ZetApplication context, String text, float duration) {
        this(context, duration, text);
    }

    MessageAnimator(ZetApplication context, String line1, String line2, float duration) {
        this(context, duration, line1, line2);
    }

    private MessageAnimator(ZetApplication context, float duration, String... lines) {
        super(context);
        this.lines = lines;
        this.duration = duration;
    }

    @Override
    public void init() {
    }

    @Override
    public void act(float dt) {
    }

    @Override
    public void draw(Batch batch) {
        // Each line gets half a tile, with a quarter tile above and below.
        GameScreenViewport viewport = getGameViewport();
        float height = ts / 2 * (lines.length + 1);
        float y = viewport.getY() + (viewport.getHeight() - height) / 2;
        renderer().drawRect(viewport.getX(), y, viewport.getWidth(), height, Color.BLACK, 0.75f);
        for (int i = 0; i < lines.length; i++) {
            renderer().drawTextCenter(lines[i], viewport.getX(), y + height - ts / 4 - ts / 2 * (i + 1), viewport.getWidth(), ts / 2);
        }
    }

    @Override
    public boolean finished() {
        return time >= duration;
    }
}
