/*
 * Status page that builds its widgets directly instead of using the `BasePageEntry` helpers. It
 * adds a section pane holding a unit frame whose unit has this status applied, then the wrapped
 * status description. `model(Integer)` must set the status first, because `generate()`, `model()`
 * and `title()` all read its ordinal.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.dialog.HelpDialog;
import net.albetix.zet.gui.widget.SectionPane;
import net.albetix.zet.gui.widget.UnitFrame;

public class StatusPageEntry extends PageEntry<Integer> {

    private ZetUnitStatus status;

    public StatusPageEntry() {
        super(KEY_STATUS);
    }

    @Override
    public void generate(HelpDialog wiki, Table page) {
        ZetApplication context = wiki.context;
        SectionPane sectionPane = new SectionPane(context);
        sectionPane.padTop(ts / 4).padBottom(ts / 4);
        sectionPane.setSplitterVisible(false, true);
        UnitFrame unitFrame = new UnitFrame(context, 0);
        // Applies the page's status to the frame's unit through the game system, so the preview
        // shows the unit with that status.
        context.zet.system.setUnitStatus(
                unitFrame.getUnit(), status, 1, true);
        sectionPane.add(unitFrame);
        page.add(sectionPane).width(page.getWidth()).row();
        Label label = new Label(
                Lang.getText("P_STATUS3_DESCRIPTION_" + status.ordinal()),
                context.assets.skin);
        label.setWrap(true);
        // The last cell on the page, so no `row()` follows it.
        page.add(label).width(page.getWidth()).padTop(ts / 8);
    }

    @Override
    public Integer model() {
        return status.ordinal();
    }

    @Override
    public void model(Integer model) {
        this.status = ZetUnitStatus.fromCode(model);
    }

    @Override
    public String title() {
        return Lang.getText("L_STATUS3_NAME_" + status.ordinal());
    }

}
