/*
 * Base class for GUI animations: it holds the application context and an elapsed-time clock that
 * starts at 0. update adds each frame delta to that clock before calling the subclass's act, so
 * act and later draw see time already advanced. Subclasses implement init, act and draw, and reach
 * assets, renderer and viewports through the final accessors.
 */
package net.albetix.zet.gui.animation;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.Viewport;

import net.albetix.zet.engine.animation.ZetAnimation;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.ZetRenderer;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.screen.GameScreenViewport;

public abstract class Animator implements ZetAnimation {

    final float ts = ZetApplication.ts;

    final ZetApplication context;

    float time;

    Animator(ZetApplication application) {
        this.context = application;
        this.time = 0;
    }

    final ZetApplicationAssets assets() {
        return context.assets;
    }

    final GameScreenViewport getGameViewport() {
        // Only valid while the current screen is a GameScreen; any other screen makes this cast
        // throw ClassCastException.
        return ((GameScreen) context.getScreen()).gameViewport;
    }

    final Viewport getScreenViewport() {
        return context.viewport;
    }

    final ZetRenderer renderer() {
        return context.renderer;
    }

    public abstract void init();

    @Override
    public final void update(float dt) {
        this.time += dt;
        this.act(dt);
    }

    public abstract void act(float dt);

    public abstract void draw(Batch batch);

}
