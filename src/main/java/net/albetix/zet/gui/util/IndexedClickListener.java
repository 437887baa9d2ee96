/*
 * Click listener holding one fixed value, which subclasses read through getIndex to identify the
 * clicked item.
 */
package net.albetix.zet.gui.util;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class IndexedClickListener<T> extends ClickListener {

    private final T index;

    public IndexedClickListener(T index) {
        this.index = index;
    }

    protected final T getIndex() {
        return index;
    }
}
