package net.albetix.zet.gui.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.GuiUtility;

/**
 * The iOS splash: the image centred and scaled like the loader's own, fading in over half a
 * second. The loader calls act directly, so act advances the time itself.
 */
public class LoadingAnimator extends Animator {

    private final Texture texture;

    public LoadingAnimator(ZetApplication context, Texture texture) {
        super(context);
        this.texture = texture;
    }

    @Override
    public void init() {
    }

    @Override
    public void act(float dt) {
        time += dt;
    }

    @Override
    public void draw(Batch batch) {
        float width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        float scale = context.portrait ? width / 480f : height / 576f;
        float w = texture.getWidth() * scale, h = texture.getHeight() * scale;
        float alpha = batch.getColor().a;
        GuiUtility.setBatchAlpha(batch, Math.min(1, time / 0.5f));
        batch.draw(texture, (width - w) / 2, (height - h) / 2, w, h);
        GuiUtility.setBatchAlpha(batch, alpha);
    }

    @Override
    public boolean finished() {
        return false;
    }
}
