/*
 * Spinner over evenly spaced integers counting up from min, with select choosing an item by its
 * value.
 */
package net.albetix.zet.gui.widget;

import net.albetix.zet.gui.ZetApplication;

public class NumberSpinner extends Spinner<Integer> {

    public NumberSpinner(ZetApplication context, int min, int max) {
        this(context, min, max, 1);
    }

    public NumberSpinner(ZetApplication context, int min, int max, int step) {
        super(context);
        // The count uses integer division, so a max that falls off the step grid is dropped: min
        // 1, max 11, step 3 gives 1, 4, 7, 10.
        Integer[] items = new Integer[(max - min) / step + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = min + step * i;
        }
        setItems(items);
    }

    public void select(int n) {
        // If no item equals n, the current selection stays unchanged.
        for (int i = 0; i < getItems().length; i++) {
            if (n == (getItems()[i])) {
                setSelectedIndex(i);
                break;
            }
        }
    }

}
