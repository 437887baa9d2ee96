/*
 * Shows every unit as a clickable circle button on the wiki's unit index page; clicking a button
 * opens that unit's page. getRegularUnits gathers the indices outside 9 to 11 and sorts them by
 * their runtime value, and generate adds those before the three fixed indices. addUnitButton
 * places each button in a five-column grid and hands back a running count, which the next call
 * must receive.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.util.IndexedClickListener;
import net.albetix.zet.gui.widget.UnitCircleButton;

public class UnitListPageEntry extends BasePageEntry<Void> {

    public UnitListPageEntry() {
        super(KEY_UNIT_LIST);
    }

    @Override
    protected void generate() {
        text("P_WIKI_UNITS_OVERVIEW").padTop(ts / 8f).row();

        section("L_REFERENCES").padTop(ts / 4f).padBottom(ts / 4f).row();

        // 1-based position of the next button in the grid; addUnitButton uses it to decide where
        // rows start and end.
        int count = 1;

        Table listTable = new Table(skin());
        for (Integer regularUnit : getRegularUnits()) {
            count = addUnitButton(listTable, regularUnit, count);
        }

        // special units 9 to 11 are listed last
        count = addUnitButton(listTable, 9, count);
        count = addUnitButton(listTable, 10, count);
        addUnitButton(listTable, 11, count);

        page().add(listTable).width(width());
    }

    /**
     * Returns count + 1 for the next call. Counts 1, 6, 11 start a row without left padding,
     * counts 5, 10, 15 get padding and end the row with row(), and all others get padding only, so
     * counts 1 to 5 fill the first row and 6 starts the second.
     */
    private int addUnitButton(Table listTable, int index, int count) {
        UnitCircleButton unitButton = new UnitCircleButton(context(), context().zet.system.createUnit(index, 0, 0));
        unitButton.addListener(new IndexedClickListener<Integer>(index) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                wiki().gotoUnitPage(getIndex());
            }
        });

        if ((count - 1) % 5 == 0) {
            listTable.add(unitButton).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch());
        } else if (count %  5 == 0) {
            listTable.add(unitButton).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(ts / 12f).row();
        } else {
            listTable.add(unitButton).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(ts / 12f);
        }

        count++;
        return count;
    }

    private List<Integer> getRegularUnits() {
        List<Integer> regularUnitIndices = new ArrayList<Integer>();
        // Indices 9 to 11 are left out here because generate appends them itself after the sorted
        // list.
        for (int i = 0; i < context().runtime.units.length; i++) {
            if (i < 9 || i > 11) {
                regularUnitIndices.add(i);
            }
        }
        // Sorts ascending by each unit's runtime value; Collections.sort is stable, so units with
        // equal value keep their index order.
        Collections.sort(regularUnitIndices, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                return Integer.valueOf(context().runtime.units[i1].value).compareTo(Integer.valueOf(context().runtime.units[i2].value));
            }
        });
        return regularUnitIndices;
    }

    @Override
    public String title() {
        return Lang.getText("L_WIKI_UNITS");
    }

    /**
     * The page has no state, so model always returns null and model(Void) ignores its argument.
     */
    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void data) {

    }

}
