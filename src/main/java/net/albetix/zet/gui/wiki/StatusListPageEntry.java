/*
 * Status index page. It shows two paragraphs and a references heading, then a link for every
 * `ZetUnitStatus` constant except `NONE`, in declaration order. Each link's id is the constant's
 * ordinal.
 */
package net.albetix.zet.gui.wiki;

import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.widget.ReferenceLabel;

public class StatusListPageEntry extends BasePageEntry<Void> {

    public StatusListPageEntry() {
        super(KEY_STATUS_LIST);
    }

    @Override
    protected void generate() {
        text("P_WIKI_STATUS_L1").padTop(ts / 8).row();
        text("P_WIKI_STATUS_L2").padTop(ts / 4).row();
        section("L_REFERENCES").padTop(ts / 4).padBottom(ts / 8).row();
        for (ZetUnitStatus status : ZetUnitStatus.values()) {
            // `NONE` is skipped here, so it never gets a link.
            if (ZetUnitStatus.NONE != status) {
                reference(status.ordinal(), ReferenceLabel.Type.STATUS)
                        .padTop(ts / 8).row();
            }
        }
    }

    @Override
    public String title() {
        return Lang.getText("L_WIKI_STATUS");
    }

    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void model) {
    }

}
