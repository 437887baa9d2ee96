/*
 * Static page of four localized paragraphs about income and recruiting. The first paragraph has
 * smaller top padding (`ts` / 8) than the rest (`ts` / 4). The page has no model, so `queue()`
 * stores null.
 */
package net.albetix.zet.gui.wiki;

import net.albetix.zet.gui.Lang;

public class IncomeRecruitPageEntry extends BasePageEntry<Void> {

    public IncomeRecruitPageEntry() {
        super(KEY_INCOME_RECRUIT);
    }

    @Override
    protected void generate() {
        text("P_WIKI_INCOME_RECRUIT_L1").padTop(ts / 8).row();
        text("P_WIKI_INCOME_RECRUIT_L2").padTop(ts / 4).row();
        text("P_WIKI_INCOME_RECRUIT_L3").padTop(ts / 4).row();
        text("P_WIKI_INCOME_RECRUIT_L4").padTop(ts / 4).row();
    }

    @Override
    public String title() {
        return Lang.getText("L_WIKI_INCOME_RECRUIT");
    }

    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void model) {
    }

}
