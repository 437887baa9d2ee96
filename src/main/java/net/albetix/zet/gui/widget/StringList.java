package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.GuiUtility;

/**
 * A list of rows of one or two lines, each GuiUtility.toString of its item. After setItems the
 * first item is selected. The listener hears user actions only: a change of selection, and every
 * tap on a row.
 */
public class StringList<T> extends List<T> {

    private SelectionListener<T> listener;

    public StringList(ZetApplication context, float ts) {
        this(context, ts, 1);
    }

    public StringList(ZetApplication context, float ts, int lines) {
        super(createStyle(context, ts, lines));
        getSelection().setProgrammaticChangeEvents(false);
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (listener != null) {
                    listener.onChange(getSelectedIndex(), getSelected());
                }
            }
        });
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int index = getItemIndexAt(y);
                if (listener != null && index >= 0) {
                    listener.onSelect(index, getItems().get(index));
                }
            }
        });
    }

    /**
     * The row height comes from the selection drawable's top and bottom heights, so extra lines
     * are added below the first.
     */
    private static ListStyle createStyle(ZetApplication context, float ts, int lines) {
        BitmapFont font = context.assets.fontRegular;
        TextureRegionDrawable selection = new TextureRegionDrawable((TextureRegionDrawable) context.assets.styleList.selection);
        selection.setLeftWidth(ts / 4);
        selection.setRightWidth(ts / 4);
        selection.setTopHeight(ts / 8);
        selection.setBottomHeight(ts / 8 + (lines - 1) * font.getLineHeight());
        return new ListStyle(font, Color.WHITE, Color.WHITE, selection);
    }

    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public String toString(T item) {
        return GuiUtility.toString(item);
    }

    public interface SelectionListener<T> {
        void onChange(int index, T item);

        void onSelect(int index, T item);
    }

}
