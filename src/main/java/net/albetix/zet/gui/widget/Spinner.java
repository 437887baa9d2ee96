/*
 * Spinner is a widget that cycles through an array of items with a left and a right arrow button
 * and draws the selected item's text between them on a dark rectangle. setItems supplies the array
 * and resets the selection to the first entry. Each arrow click moves the index with wrap-around,
 * refreshes the arrows' enabled state and then notifies the optional listener. The loop flag only
 * decides whether the arrows stay enabled at the ends. sizeChanged rebuilds the row so that the
 * right arrow sits at the far edge.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.GuiUtility;

public class Spinner<T> extends Table {

    private final ZetApplication context;

    private final float button_width, button_height;

    private final CircleButton button_left, button_right;

    /**
     * Stays null until setItems is called, so setItems must come before drawing, clicking or any
     * index query.
     */
    private T[] items;

    private int selected_index;

    private boolean enabled = true;

    private boolean loop = true;

    private Listener<T> listener;

    public Spinner(ZetApplication context) {
        super();
        this.context = context;
        // Both sizes scale with the tile size, e.g. ts = 24 gives 20 by 21.
        this.button_width = ZetApplication.ts * 20 / 24f;
        this.button_height = ZetApplication.ts * 21 / 24f;
        this.button_left = new CircleButton(context, CircleButton.Type.SMALL, context.assets.arrows[0]);
        this.button_left.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onLeft();
            }
        });
        Spinner.this.add(button_left).size(button_width, button_height);
        this.button_right = new CircleButton(context, CircleButton.Type.SMALL, context.assets.arrows[1]);
        this.button_right.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRight();
            }
        });
        Spinner.this.add(button_right).size(button_width, button_height);
        // loop is true here, so both conditions in updateButtons short-circuit and never read the
        // still-null items array; calling setLoop(false) before setItems would reach items.length.
        setLoop(true);
    }

    public T[] getItems() {
        return items;
    }

    public T getSelectedItem() {
        // Requires a non-empty array, because the index is 0 when there are no items.
        return items[selected_index];
    }

    /**
     * The flag gates onLeft and onRight, so clicks are ignored while disabled even if a later
     * updateButtons enables a button again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.button_left.setEnabled(enabled);
        this.button_right.setEnabled(enabled);
    }

    public void setItems(T[] items) {
        this.items = items;
        this.selected_index = 0;
        updateButtons();
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        updateButtons();
    }

    /**
     * Out-of-range values are silently ignored, and no change event is fired, so callers that need
     * a reaction must handle it themselves.
     */
    public void setSelectedIndex(int selected_index) {
        if (selected_index >= 0 && selected_index < items.length) {
            this.selected_index = selected_index;
            updateButtons();
        }
    }

    private void fireValueChangeEvent() {
        if (listener != null) {
            listener.onValueChanged(getSelectedItem());
        }
    }

    private void onLeft() {
        if (enabled) {
            // Wraps from the first entry to the last: with 3 items, index 0 becomes 3 - 1 = 2 and
            // index 2 becomes 1. The wrap happens whatever loop is set to.
            int empty_slot = items.length;
            selected_index = ((selected_index > 0) ? selected_index : empty_slot) - 1;
            updateButtons();
            fireValueChangeEvent();
        }
    }

    private void onRight() {
        if (enabled) {
            // With 3 items, index 2 wraps to 0 and index 0 becomes 1.
            selected_index = (selected_index < items.length - 1) ? selected_index + 1 : 0;
            updateButtons();
            fireValueChangeEvent();
        }
    }

    private void updateButtons() {
        // When looping, both arrows are always enabled; otherwise the left one turns off at index
        // 0 and the right one at the last index (with 0 items both are off).
        button_left.setEnabled(loop || (selected_index > 0));
        button_right.setEnabled(loop || (selected_index < items.length - 1));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The rectangle is inset by half a tile on each side and by ts/12 vertically, so the round
        // buttons overlap its ends.
        context.renderer.drawRect(
                getX() + ZetApplication.ts / 2f, getY() + ZetApplication.ts / 12f,
                getWidth() - ZetApplication.ts, getHeight() - ZetApplication.ts / 6f,
                GuiGlobalConst.COLOR_BORDER_DARK);
        if (items.length > 0) {
            context.renderer.setTextColor(getColor());
            // The text is centred in the strip between the buttons, one tile in from each edge.
            context.renderer.drawTextCenter(GuiUtility.toString(getSelectedItem()),
                    getX() + ZetApplication.ts, getY(), getWidth() - ZetApplication.ts * 2, getHeight());
            // Resets the shared renderer's text colour so that later draws are not tinted by this
            // widget's colour.
            context.renderer.setTextColor(Color.WHITE);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public float getPrefHeight() {
        // Reports the button height so that a parent table gives the spinner a row exactly as tall
        // as its arrows.
        return button_height;
    }

    @Override
    protected void sizeChanged() {
        // Free width goes between the two arrows, e.g. width 200 with 20-wide buttons gives 160 of
        // padding, which pushes the right arrow to the right edge; when the widget is narrower
        // than both buttons the padding is 0.
        float additional_padding = (getWidth() > button_width * 2) ? getWidth() - button_width * 2 : 0;
        // Clearing and re-adding is needed because the padding of an existing cell is fixed when
        // it is added.
        this.clear();
        this.add(button_left).size(button_width, button_height);
        this.add(button_right).size(button_width, button_height).padLeft(additional_padding);
    }

    public interface Listener<T> {

        void onValueChanged(T selected_item);

    }

}
