/*
 * TabbedPane stacks a non-looping Spinner of tabs above a content table. Choosing a tab with the
 * spinner, or by its id through select, clears the tab, asks it to lay itself out at the
 * configured content size, puts it in the content table and calls its show hook. When both content
 * dimensions are positive, the content area and each tab are fixed to that size; otherwise they
 * take their natural size. The draw method paints a panel background and border sized to the
 * content table behind all children.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;

public class TabbedPane extends Table {

    private final ZetApplication context;

    // layout
    private float content_width, content_height;
    /**
     * The spinner's listener drives tab switching, so each arrow click rebuilds and shows the
     * newly selected tab.
     */
    private final Spinner<Tab> spinner_tab;
    private final Table root_pane;

    private final Array<Tab> tabs;

    public TabbedPane(ZetApplication context, float content_width, float content_height) {
        super();
        this.context = context;
        this.content_width = content_width;
        this.content_height = content_height;
        this.tabs = new Array<>(4);
        this.spinner_tab = new Spinner<>(context);
        this.spinner_tab.setListener(new Spinner.Listener<Tab>() {
            @Override
            public void onValueChanged(Tab selected_item) {
                setCurrentTab(selected_item);
            }
        });
        // An empty array is set before setLoop(false), because the non-looping update reads
        // items.length. With zero items, both arrows end up disabled.
        this.spinner_tab.setItems(new Tab[0]);
        this.spinner_tab.setLoop(false);
        this.add(spinner_tab).row();
        this.root_pane = new Table(getSkin());
        if (content_width > 0 && content_height > 0) {
            // A fixed content size lets pack() compute the pane's own size right away; in the
            // other branch the size is left to the parent's layout.
            this.add(root_pane).size(content_width, content_height).padTop(ZetApplication.ts / 8f);
            this.pack();
        } else {
            this.add(root_pane).padTop(ZetApplication.ts / 8f);
        }
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        // Replacing the item array resets the spinner's selection to the first tab but does not
        // fire its listener, so no content is shown until select is called or an arrow is clicked.
        spinner_tab.setItems(tabs.toArray(Tab.class));
    }

    public Tab getCurrentTab() {
        return spinner_tab.getSelectedItem();
    }

    /**
     * Only the first tab with a matching id is used; an unknown id changes nothing.
     */
    public void select(int id) {
        for (int index = 0; index < tabs.size; index++) {
            Tab tab = tabs.get(index);
            if (tab.getID() == id) {
                spinner_tab.setSelectedIndex(index);
                // This call is explicit because setSelectedIndex does not notify the spinner's
                // listener.
                setCurrentTab(tab);
                break;
            }
        }
    }

    private void setCurrentTab(Tab tab) {
        // The tab is cleared before layout so that a tab shown again rebuilds its children instead
        // of adding a second copy of them.
        tab.clear();
        tab.layout(content_width, content_height);
        root_pane.clear();
        if (content_width > 0 && content_height > 0) {
            root_pane.add(tab).size(content_width,content_height);
        } else {
            root_pane.add(tab);
        }
        tab.show();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background is drawn at the pane's origin but sized to the content table, and it is
        // drawn before super.draw so that the children appear on top.
        context.renderer.drawRect(getX(), getY(), root_pane.getWidth(), root_pane.getHeight(), GuiGlobalConst.COLOR_PANEL_BG);
        context.renderer.drawBorder(getX(), getY(), root_pane.getWidth(), root_pane.getHeight());
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void sizeChanged() {
        // Passing the width to the spinner makes its sizeChanged spread the two arrows to this
        // pane's edges.
        spinner_tab.setWidth(getWidth());
        super.sizeChanged();
    }

    public static abstract class Tab extends Table {

        /**
         * Set only through the private setter in the constructor, so a tab's id cannot change
         * after creation.
         */
        private int id;

        public Tab(int id, String name) {
            super();
            setID(id);
            setName(name);
        }

        public int getID() {
            return id;
        }

        private void setID(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Returns the name given at construction, so the tab name is what toString yields.
            return getName();
        }

        public abstract void layout(float width, float height);

        public abstract void show();

    }

}
