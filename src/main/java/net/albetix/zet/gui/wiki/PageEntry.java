/*
 * Abstract wiki page. A page is identified by an int key, renders itself into a `Table` for a
 * `HelpDialog`, supplies a title, and exposes a model from which it can be rebuilt. `queue()`
 * saves the key and the current model as a `QueueObject`, which also carries a scroll value that
 * can be set afterwards. Pages whose content depends on the model need `model(ModelType)` called
 * before `title()` or `generate()`.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.dialog.HelpDialog;

public abstract class PageEntry<ModelType> {

    /**
     * Each page class passes one of these keys to the constructor, and `key()` and `queue()`
     * report it. No keys are defined between 10 and 15.
     */
    public static final int KEY_UNIT = 2;
    public static final int KEY_TILE = 3;
    public static final int KEY_TOMB = 4;
    public static final int KEY_ABILITY = 5;
    public static final int KEY_STATUS = 6;
    public static final int KEY_CREDITS = 7;
    public static final int KEY_ABOUT = 8;
    public static final int KEY_UNIT_LIST = 9;
    public static final int KEY_TILE_LIST = 16;
    public static final int KEY_INCOME_RECRUIT = 17;
    public static final int KEY_BATTLE_BASICS = 18;
    public static final int KEY_STATUS_LIST = 19;

    /**
     * Copied from `ZetApplication.ts` when the object is constructed, and used as the unit for
     * padding and sizes.
     */
    protected final float ts = ZetApplication.ts;

    private final int key;

    public PageEntry(int key) {
        this.key = key;
    }

    public abstract void generate(HelpDialog wiki, Table page);

    public abstract String title();

    public abstract ModelType model();

    public abstract void model(ModelType model);

    public int key() {
        return key;
    }

    /**
     * Reads the model at the moment of the call. Pages without a model put null into the queue
     * object.
     */
    public QueueObject<ModelType> queue() {
        return new QueueObject<>(key, model());
    }

    /**
     * The key and model are fixed at creation. Scroll is mutable, and its setter returns this so
     * calls can be chained.
     */
    public static class QueueObject<ModelType> {

        private final int key;
        private final ModelType model;

        /**
         * Stays 0 until `scroll(float)` is called.
         */
        private float scroll;

        QueueObject(int key, ModelType model) {
            this.key = key;
            this.model = model;
        }

        public int key() {
            return key;
        }

        public ModelType model() {
            return model;
        }

        public float scroll() {
            return scroll;
        }

        public QueueObject<ModelType> scroll(float scroll) {
            this.scroll = scroll;
            return this;
        }
    }

}
