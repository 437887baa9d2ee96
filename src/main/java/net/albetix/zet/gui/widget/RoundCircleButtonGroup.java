/*
 * Arranges CircleButton children evenly around a circle and animates them spreading out from the
 * center. startAnimating collapses the radius to zero and disables touch. act then grows the
 * radius each frame and calls layout to reposition the buttons, re-enabling touch once the full
 * radius is reached. The group reports one fixed square size for every min, preferred and max
 * query.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class RoundCircleButtonGroup extends WidgetGroup {

    private final float radius;
    private final float button_size;
    private final float size;

    private float animation_radius;

    public RoundCircleButtonGroup(float radius, float button_size) {
        super();
        this.radius = radius;
        this.button_size = button_size;
        // The side length fits a button centered at either end of a diameter: with radius 60 and
        // buttons 40 wide, size = 160.
        size = radius * 2 + button_size;
        setWidth(size);
        setHeight(size);
    }

    public void startAnimating() {
        for (Actor actor : getChildren()) {
            actor.setTouchable(Touchable.disabled);
        }
        animation_radius = 0;
    }

    @Override
    public void act(float delta) {
        if (isVisible()) {
            // animation_radius also starts at zero, so the first visible frames animate even
            // without startAnimating, but only that call disables touch.
            if (animation_radius != radius) {
                // the buttons spread out to the full radius in 0.2 seconds
                animation_radius += delta / 0.2f * radius;
                if (animation_radius >= radius) {
                    animation_radius = radius;
                    for (Actor actor : getChildren()) {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
                layout();
            }
        }
        super.act(delta);
    }

    @Override
    public void addActor(Actor actor) {
        // Any actor other than a CircleButton is silently ignored.
        if (actor instanceof CircleButton) {
            super.addActor(actor);
        }
    }

    @Override
    public float getMinWidth() {
        return size;
    }

    @Override
    public float getMinHeight() {
        return size;
    }

    @Override
    public float getPrefWidth() {
        return size;
    }

    @Override
    public float getPrefHeight() {
        return size;
    }

    @Override
    public float getMaxWidth() {
        return size;
    }

    @Override
    public float getMaxHeight() {
        return size;
    }

    @Override
    public void layout() {
        if (getChildren().size == 0) {
            return;
        }
        float x_center = radius + button_size / 2f;
        float y_center = radius + button_size / 2f;
        // One full turn is split into equal sectors, in radians: four buttons give π/2 each.
        float sector_angle = (float) Math.PI * (360f / getChildren().size) / 180f;
        for (int i = 0; i < getChildren().size; i++) {
            // Sine on x and cosine on y put button 0 straight above the center and continue
            // clockwise, so four buttons land top, right, bottom, left.
            float button_x = x_center + animation_radius * MathUtils.sin(sector_angle * i);
            float button_y = y_center + animation_radius * MathUtils.cos(sector_angle * i);
            // Bounds are offset by half a button so each button is centered on its point.
            getChildren().get(i).setBounds(
                    button_x - button_size / 2f,
                    button_y - button_size / 2f, button_size, button_size);
        }
        super.layout();
    }

}
