/*
 * Shows the loading screen and drives loading through its phases, one frame at a time.
 * initialize() must run before draw() or update(), as both use the texture or animator it builds.
 * iOS gets an animated image, other platforms a scaled static one. Each frame, update() advances
 * context.loadingState, and draw() paints the background, the image, a progress bar from
 * calcProgress() and any error text set through error().
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.animation.LoadingAnimator;

class ZetLoader {

    private final Color colorBg;

    private final ZetApplication context;
    private final ZetPlatform platform;

    private boolean initialized;

    private Texture textureLoading;
    private LoadingAnimator animatorLoading;

    private float textureWidth;
    private float textureHeight;
    private float textureX;
    private float textureY;

    // Set by a failed load step on a pool thread; drawn with libGDX's own font, as the game's
    // font may be what failed.
    private volatile String error;
    private BitmapFont fontError;

    ZetLoader(ZetApplication context) {
        this.colorBg = Color.valueOf("#f9f9f9ff");
        this.initialized = false;
        this.context = context;
        this.platform = context.args.platform;
    }

    void draw() {
        Batch batch = context.renderer.batch;
        batch.begin();
        context.renderer.drawRect(0, 0, width(), height(), colorBg);
        if (platform == ZetPlatform.iOS) {
            animatorLoading.draw(batch);
        } else {
            batch.draw(textureLoading, textureX, textureY, textureWidth, textureHeight);
        }
        // Bar height is ts/12 and its width the screen width times calcProgress(), which runs from
        // 0 to 1.
        context.renderer.drawRect(0, 0, width() * calcProgress(), ZetApplication.ts / 12.0f, GuiGlobalConst.COLOR_PANEL_BG);
        if (error != null) {
            // Created lazily on the first frame with an error, inside the open batch.
            if (fontError == null) {
                fontError = new BitmapFont();
                fontError.setColor(Color.RED);
            }
            // Wrapped to the full screen width and centred, a sixth of the height up from the
            // bottom.
            fontError.draw(batch, error, 0, height() / 6, width(), Align.center, true);
        }
        batch.end();
    }

    void initialize() {
        if (!initialized) {
            if (platform == ZetPlatform.iOS) {
                textureLoading = new Texture("textures/loading_ios.png");
                animatorLoading = new LoadingAnimator(context, textureLoading);
            } else {
                textureLoading = new Texture("textures/loading.png");
                animatorLoading = null;
                float scale;
                if (context.portrait) {
                    // Portrait fits the image to width, landscape to height; e.g. a
                    // 1080-pixel-wide portrait screen gives scale 2.25, and the scaled image is
                    // then centred.
                    scale = width() / 480.0f;
                } else {
                    scale = height() / 576.0f;
                }
                textureWidth = textureLoading.getWidth() * scale;
                textureHeight = textureLoading.getHeight() * scale;
                textureX = (width() - textureWidth) / 2;
                textureY = (height() - textureHeight) / 2;
            }
            initialized = true;
        }
    }

    void update(float deltaTime) {
        if (context.loadingState == null) {
            // The first frame only starts the before-loading task; later frames act on whatever
            // state is set by then.
            context.loadingState = ZetLoadingState.Starting;
            context.submitBeforeLoadingTask();
        } else {
            if (platform == ZetPlatform.iOS) {
                animatorLoading.act(deltaTime);
            }
            switch (context.loadingState) {
                case Loading -> {
                    // Polled each frame; when it reports all queued assets loaded, the
                    // after-loading task is submitted. Other states do nothing here.
                    if (context.assets.update()) {
                        context.submitAfterLoadingTask();
                    }
                }
                case Finished -> context.finishLoading();
            }
        }
    }

    void error(Throwable throwable) {
        this.error = String.valueOf(throwable);
    }

    private float calcProgress() {
        if (context.loadingState == null) {
            return 0;
        }

        float base = context.loadingState.progress;
        if (context.loadingState == ZetLoadingState.Loading) {
            // While loading, the bar moves from Loading's fraction to AfterLoading's by asset
            // progress: 0 + (1 - 0) * 0.4 gives 0.4 when 40% is loaded.
            float delta = ZetLoadingState.AfterLoading.progress - ZetLoadingState.Loading.progress;
            return base + delta * context.assets.progress();
        } else {
            return base;
        }
    }

    private float height() {
        return Gdx.graphics.getHeight();
    }

    private float width() {
        return Gdx.graphics.getWidth();
    }

}
