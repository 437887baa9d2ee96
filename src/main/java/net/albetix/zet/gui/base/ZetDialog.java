/*
 * Base for dialogs built as scene2d tables attached to an owning screen. The skin and application
 * context come from that screen, and the final accessors forward to the context's assets, network,
 * preferences, renderer and engine. Subclasses implement update, show, confirm and cancel. They
 * may also override the icon, custom-action and custom-draw hooks, whose defaults do nothing or
 * return null. draw paints an optional panel background and border, then the custom drawing, then
 * the table's child widgets on top.
 */
package net.albetix.zet.gui.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.engine.Zet;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.GuiModRegistry;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.ZetApplicationFiles;
import net.albetix.zet.gui.ZetApplicationPref;
import net.albetix.zet.gui.ZetPlatform;
import net.albetix.zet.gui.ZetRenderer;
import net.albetix.zet.gui.network.ZetNetwork;

public abstract class ZetDialog<ScreenType extends ZetScreen> extends Table {
    protected final float ts = ZetApplication.ts;
    /**
     * When true, draw fills the dialog bounds with the panel colour and adds a border.
     */
    protected boolean backgroundVisible = true;
    /**
     * Chooses a full border when true and only top and bottom borders when false; it has effect
     * only while the background is visible.
     */
    protected boolean usingSideBorder = true;
    protected boolean closingOnConfirm = true;
    protected boolean positionFixed = false;

    public final ZetApplication context;
    protected final ScreenType owner;

    public ZetDialog(ScreenType screen) {
        super(screen.context.assets.skin);
        this.context = screen.context;
        this.owner = screen;
    }

    protected abstract void update();

    protected abstract void show();

    protected abstract void confirm();

    protected abstract void cancel();

    /**
     * Subclasses override this to supply an icon; the base returns none.
     */
    protected TextureRegion getCustomConfirmIcon() {
        return null;
    }

    protected TextureRegion getCustomCancelIcon() {
        return null;
    }

    protected void onCustomConfirm() {

    }

    protected void onCustomCancel() {

    }

    protected void drawCustom(Batch batch, float alpha) {

    }

    protected final ZetApplicationAssets assets() {
        return context.assets;
    }

    protected final ZetApplicationFiles files() {
        return context.files;
    }

    protected final boolean isLoggedIn() {
        return preferences().isLoggedIn();
    }

    protected final ZetNetwork network() {
        return context.network;
    }

    protected final ZetPlatform platform() {
        // The platform is read from the application's launch arguments rather than from the
        // context directly.
        return context.args.platform;
    }

    protected final boolean portrait() {
        return context.portrait;
    }

    protected final ZetApplicationPref preferences() {
        return context.preferences;
    }

    protected final GuiModRegistry registry() {
        return context.registry;
    }

    protected final ZetRenderer renderer() {
        return context.renderer;
    }

    protected final Skin skin() {
        return this.context.assets.skin;
    }

    protected final Zet zet() {
        return context.zet;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        if (backgroundVisible) {
            renderer().drawRect(getX(), getY(), getWidth(), getHeight(), GuiGlobalConst.COLOR_PANEL_BG);
            if (usingSideBorder) {
                renderer().drawBorder(getX(), getY(), getWidth(), getHeight());
            } else {
                renderer().drawTopBottomBorder(getX(), getY(), getWidth(), getHeight());
            }
        }
        drawCustom(batch, alpha);
        super.draw(batch, alpha);
    }
}
