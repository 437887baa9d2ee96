/*
 * Base class for wiki pages that are built from a fixed set of widget helpers. The final
 * `generate(HelpDialog, Table)` stores the dialog, its application context and the target table,
 * then calls the subclass's `generate()`. Every helper adds a cell to that stored table, so
 * helpers only work once that call has started. Each helper returns the `Cell`, so callers can
 * chain padding and end the table row with `.row()`. Cells are given the full page width so that
 * wrapped labels know where to break.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.dialog.HelpDialog;
import net.albetix.zet.gui.widget.ReferenceLabel;
import net.albetix.zet.gui.widget.SectionLabel;

public abstract class BasePageEntry<ModelType> extends PageEntry<ModelType> {

    private Table page;
    private HelpDialog wiki;
    private ZetApplication context;

    public BasePageEntry(int key) {
        super(key);
    }

    /**
     * Final, so no subclass can skip storing the three fields its helpers depend on.
     */
    @Override
    public final void generate(HelpDialog wiki, Table page) {
        this.context = wiki.context;
        this.wiki = wiki;
        this.page = page;
        generate();
    }

    protected abstract void generate();

    ZetApplicationAssets assets() {
        return context.assets;
    }

    Cell<TextButton> button(String key) {
        TextButton button = new TextButton(Lang.getText(key), skin());
        // The height is two thirds of `ts`; with `ts` = 48 that gives 32.
        return page.add(button).size(page.getWidth(), ts / 3 * 2);
    }

    ZetApplication context() {
        return context;
    }

    <T extends Actor> Cell<T> custom(T actor) {
        // Only the width is fixed; the height comes from the actor's own preferred size.
        return page.add(actor).width(page.getWidth());
    }

    String language(String key) {
        return Lang.getText(key);
    }

    Table page() {
        return page;
    }

    /**
     * The meaning of the reference id depends on the type: a unit index, a status ordinal or an
     * ability ordinal.
     */
    Cell<ReferenceLabel> reference(int reference, ReferenceLabel.Type type) {
        ReferenceLabel label = new ReferenceLabel(wiki, reference, type);
        return page.add(label).width(page.getWidth());
    }

    void row() {
        page.row();
    }

    Cell<SectionLabel> section(String key) {
        SectionLabel label = new SectionLabel(context, Lang.getText(key));
        return page.add(label).size(page.getWidth(), ts / 3 * 2);
    }

    Skin skin() {
        return context.assets.skin;
    }

    Cell<Label> text(String key) {
        return text(key, Align.left);
    }

    Cell<Label> text(String key, int align) {
        return text(key, align, Color.WHITE);
    }

    /**
     * Translates the key through Lang, then builds the label with `string(...)`.
     */
    Cell<Label> text(String key, int align, Color color) {
        return string(language(key), align, color);
    }

    /**
     * Takes literal text, not a key. Wrapping only works because the cell width is set to the page
     * width.
     */
    Cell<Label> string(String text, int align, Color color) {
        Label label = new Label(text, skin());
        label.setAlignment(align);
        label.setColor(color);
        label.setWrap(true);
        return page.add(label).width(page.getWidth());
    }

    Cell<Label> url(String url) {
        Label label = new Label(url, skin());
        label.setAlignment(Align.left);
        label.setColor(Color.CYAN);
        label.setWrap(true);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reads the label's text when the click happens, so the URI opened is whatever the
                // label currently shows.
                Label l = (Label) event.getTarget();
                Gdx.net.openURI(l.getText().toString());
            }
        });
        return page.add(label).width(page.getWidth());
    }

    /**
     * Same value as `page().getWidth()`.
     */
    float width() {
        return page.getWidth();
    }

    HelpDialog wiki() {
        return wiki;
    }


}
