/*
 * Abstract spinner listener that holds an integer index, fixed at construction and returned by
 * getIndex.
 */
package net.albetix.zet.gui.widget;

public abstract class IndexedSpinnerListener<T> implements Spinner.Listener<T> {

    private final int index;

    public IndexedSpinnerListener(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
