/*
 * Static battle-basics page. It shows five localized paragraphs and one centered cyan line with
 * half-tile padding above and below. The page has no model, so `queue()` stores null.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;

public class BattleBasicsPageEntry extends BasePageEntry<Void> {

    public BattleBasicsPageEntry() {
        super(KEY_BATTLE_BASICS);
    }

    @Override
    protected void generate() {
        text("P_WIKI_BATTLE_BASICS_L1").padTop(ts / 8).row();
        text("P_WIKI_BATTLE_BASICS_4_L2").padTop(ts / 4).row();
        text("P_WIKI_BATTLE_BASICS_4_L3").padTop(ts / 4).row();
        text("P_WIKI_BATTLE_BASICS_L4").padTop(ts / 4).row();
        // The extra padding and the colour set this line apart from the paragraphs around it.
        text("P_WIKI_BATTLE_BASICS_L5", Align.center, Color.CYAN).padTop(ts / 2).padBottom(ts / 2).row();
        text("P_WIKI_BATTLE_BASICS_L6").row();
    }

    @Override
    public String title() {
        return Lang.getText("L_WIKI_BATTLE_BASICS");
    }

    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void model) {
    }

}
