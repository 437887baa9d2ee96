/*
 * Edits the parent's shared MapFilter through a small form. show() copies the filter's fields into
 * the widgets, and confirm() writes them back and then calls parent.onSearch(). The form is built
 * once in the constructor. The my-maps and my-favorites checkboxes are added to the layout only
 * when the stored UID is non-blank, but confirm() still reads their checked state either way.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.preset.TeamsPreset;
import net.albetix.zet.gui.widget.CheckBox;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.shared.network.MapFilter;

public class MapManagerSearchDialog extends ZetDialog<ZetScreen> {

    private final MapManagerDialog parent;

    private final CheckBox cbMyFavorites;
    private final CheckBox cbMyMaps;
    private final CheckBox cbRecommended;
    private final CheckBox cbSortByDownloads;
    private final TextField inputAuthor;
    private final Spinner<TeamsPreset> spinnerTeams;

    MapManagerSearchDialog(ZetScreen owner, MapManagerDialog parent) {
        super(owner);
        pad(ts / 4);
        this.parent = parent;

        cbMyFavorites = new CheckBox(context, Lang.getText("L_MY_FAVORITES"));
        cbMyMaps = new CheckBox(context, Lang.getText("L_MY_MAPS"));
        cbRecommended = new CheckBox(context, Lang.getText("L_RECOMMENDED"));
        cbSortByDownloads = new CheckBox(context, Lang.getText("L_SORT_BY_FAVORITES"));

        Table tableAuthor = new Table(getSkin());
        Label labelAuthor = new Label(Lang.getText("L_AUTHOR"), getSkin());
        labelAuthor.setAlignment(Align.center);
        tableAuthor.add(labelAuthor).width(ts * 2);
        inputAuthor = new TextField("", getSkin());
        // The author field accepts at most 16 characters.
        inputAuthor.setMaxLength(16);
        tableAuthor.add(inputAuthor).size(ts * 4, ts / 3 * 2);
        tableAuthor.pack();

        Table tableTeams = new Table(getSkin());
        Label labelTeams = new Label(Lang.getText("L_TEAM_COUNT"), getSkin());
        labelTeams.setAlignment(Align.center);
        tableTeams.add(labelTeams).width(ts * 2);
        spinnerTeams = new Spinner<>(context);
        spinnerTeams.setItems(TeamsPreset.values());
        tableTeams.add(spinnerTeams).width(ts * 4);
        tableTeams.pack();

        add(tableAuthor).row();
        add(cbRecommended).width(ts * 6).padTop(ts / 4).row();
        // getUID() must not be null here. A UID of only spaces counts as blank, so the personal
        // filters are left out of the layout.
        if (preferences().getUID().trim().length() > 0) {
            add(cbMyMaps).width(ts * 6).padTop(ts / 4).row();
            add(cbMyFavorites).width(ts * 6).padTop(ts / 4).row();
        }
        add(cbSortByDownloads).width(ts * 6).padTop(ts / 4).row();
        add(tableTeams).padTop(ts / 8);
        pack();

    }

    @Override
    public void confirm() {
        // The author is trimmed, and a blank result is stored as null instead of an empty string.
        String author = inputAuthor.getText().trim();
        parent.filter.recommended = cbRecommended.isChecked();
        parent.filter.mine = cbMyMaps.isChecked();
        parent.filter.favorite = cbMyFavorites.isChecked();
        parent.filter.sortByDownloads = cbSortByDownloads.isChecked();
        // show() maps a team count n back to spinner index n - 1 (e.g. 3 gives index 2), and any
        // count of 0 or less to index 0. The preset order therefore has to line up with that
        // mapping for a round trip to keep its value.
        parent.filter.teams = spinnerTeams.getSelectedItem().getTeams();
        parent.filter.author = author.length() == 0 ? null : author;
        parent.onSearch();
    }

    @Override
    public void update() {
        // do nothing
    }

    @Override
    public void show() {
        // Widgets are refreshed from the filter on every show, so edits abandoned through cancel()
        // are overwritten next time.
        MapFilter filter = parent.filter;
        cbRecommended.setChecked(filter.recommended);
        cbMyMaps.setChecked(filter.mine);
        cbMyFavorites.setChecked(filter.favorite);
        cbSortByDownloads.setChecked(filter.sortByDownloads);
        if (filter.teams > 0) {
            spinnerTeams.setSelectedIndex(filter.teams - 1);
        } else {
            spinnerTeams.setSelectedIndex(0);
        }
        // filter.author may be null here after a search with a blank author field.
        inputAuthor.setText(filter.author);
    }

    @Override
    protected void cancel() {
    }
}
