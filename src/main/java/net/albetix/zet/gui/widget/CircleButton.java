/*
 * Draws a round button from circle textures, with an optional centred icon and, on large buttons,
 * a red exclamation mark. draw picks the pressed or normal circle and centres it. It then draws
 * the icon when iconVisible is set, with the attention mark drawn from within the icon step, and
 * finally lets Button draw its children. Callers change the look by setting the public held,
 * iconVisible, icon and attention fields directly.
 */
package net.albetix.zet.gui.widget;

import static net.albetix.zet.gui.ZetApplication.ts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;

public class CircleButton extends Button {

    public enum Type {
        LARGE, SMALL
    }

    protected final ZetApplication context;

    private final Type type;

    /**
     * When set, the pressed circle is drawn even while the button is not pressed.
     */
    public boolean held = false;

    public boolean iconVisible = true;

    public TextureRegion icon;

    public final Label labelAttention;

    /**
     * The mark is shown only on LARGE buttons and only while the icon is visible, since
     * drawAttention runs from drawIcon.
     */
    public boolean attention = false;

    public CircleButton(ZetApplication context, Type type, TextureRegion icon) {
        this.context = context;
        this.type = type;
        this.icon = icon;
        this.labelAttention = new Label("!", context.assets.skin);
        this.labelAttention.setColor(Color.RED);
        this.labelAttention.setAlignment(Align.topRight);
        // An empty style leaves all appearance to the draw override.
        setStyle(new Button.ButtonStyle());
    }

    /**
     * Wraps the whole texture as a single region.
     */
    public CircleButton(ZetApplication application, Type type, Texture icon) {
        this(application, type, new TextureRegion(icon, icon.getWidth(), icon.getHeight()));
    }

    /**
     * Disabling hides the icon and ignores touches, but the circle is still drawn.
     */
    public void setEnabled(boolean value) {
        iconVisible = value;
        setTouchable(value ? Touchable.enabled : Touchable.disabled);
    }

    protected void drawAttention(Batch batch, float parentAlpha) {
        if (attention && type == Type.LARGE) {
            // The mark fills a box ts wide and one eighth taller, anchored at the button's corner,
            // with its text aligned top right.
            labelAttention.setBounds(
                    getX(), getY(),
                    ts, ts + ts / 8f
            );
            labelAttention.draw(batch, parentAlpha);
        }
    }

    protected void drawIcon(Batch batch, float parentAlpha) {
        // Icon pixels scale by ts/24 and the icon is centred: with ts of 48, a 16 by 16 region is
        // drawn 32 by 32, and in a 64-wide button it starts 16 in.
        float icon_height = ts * icon.getRegionHeight() / 24f;
        float icon_width = ts * icon.getRegionWidth() / 24f;
        float offset_x = (getWidth() - icon_width) / 2f;
        float offset_y = (getHeight() - icon_height) / 2f;
        batch.draw(
                icon,
                getX() + offset_x,
                getY() + offset_y,
                icon_width,
                icon_height
        );
        drawAttention(batch, parentAlpha);
    }

    /**
     * State 0 is normal and 1 is pressed. SMALL, and any other type, uses the small set.
     */
    protected TextureRegion getCircleTexture(int state) {
        switch (type) {
            case LARGE:
                return context.assets.circlesLarge[state];
            case SMALL:
            default:
                return context.assets.circlesSmall[state];
        }
    }

    private float getCircleHeight() {
        return type == Type.LARGE ? GuiGlobalConst.Sizes.lch() : GuiGlobalConst.Sizes.sch();
    }

    private float getCircleWidth() {
        return type == Type.LARGE ? GuiGlobalConst.Sizes.lcw() : GuiGlobalConst.Sizes.scw();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Either a real press or held selects the pressed texture.
        int state = isPressed() || held ? 1 : 0;
        float circle_width = getCircleWidth();
        float circle_height = getCircleHeight();
        float offset_x = (getWidth() - circle_width) / 2;
        float offset_y = (getHeight() - circle_height) / 2;
        batch.draw(getCircleTexture(state), getX() + offset_x, getY() + offset_y, circle_width, circle_height);
        if (iconVisible) {
            drawIcon(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }
}
