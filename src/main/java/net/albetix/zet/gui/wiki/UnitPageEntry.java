/*
 * Renders the wiki page of one unit into the table that the help dialog hands in. generate reads
 * the unit set through model(ZetUnit) and asks the game system for its derived stats: attack,
 * element affinity, defence, movement, range and occupancy. The runtime unit table supplies the
 * unit's value and its ability list. The page stacks a frame with stat circles, a row of general
 * stats, a localized description, one reference label per ability, and a status reference when the
 * unit has a status. model(ZetUnit) must be called before generate or title, since both
 * dereference the unit.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetSystem;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.dialog.HelpDialog;
import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.widget.ReferenceLabel;
import net.albetix.zet.gui.widget.SectionLabel;
import net.albetix.zet.gui.widget.SectionPane;
import net.albetix.zet.gui.widget.SmallCircleLabel;
import net.albetix.zet.gui.widget.UnitFrame;

public class UnitPageEntry extends PageEntry<ZetUnit> {

    /**
     * Set by model(ZetUnit) and null until then.
     */
    private ZetUnit unit;

    public UnitPageEntry() {
        super(KEY_UNIT);
    }

    @Override
    public void generate(HelpDialog wiki, Table table) {
        ZetApplication context = wiki.context;
        ZetSystem system = context.zet.system;

        Table informationTable = new Table();

        UnitFrame unitFrame = new UnitFrame(context);
        unitFrame.setUnit(unit);
        informationTable.add(unitFrame);

        // Two-by-two grid: attack and affinity on the first row, defence and movement on the
        // second; the row() after the affinity cell makes the break.
        Table statsTable = new Table();

        SmallCircleLabel attackLabel = new SmallCircleLabel(context, context.assets.iconsBattleInfo[0]);
        // Attack and affinity share one color rule: a physical element gets the physical color,
        // and any other element gets the magic color.
        attackLabel.setTextColor(system.getUnitElement(unit) == EngineGlobalConst.ELEMENT_PHYSICAL
                ? GuiGlobalConst.COLOR_ATTACK_PHYSICAL
                : GuiGlobalConst.COLOR_ATTACK_MAGIC);
        attackLabel.setText(Integer.toString(system.getUnitAttack(unit)));
        statsTable.add(attackLabel).width(ts * 2f);

        SmallCircleLabel affinityLabel = new SmallCircleLabel(context, context.assets.iconsAction[6]);
        affinityLabel.setTextColor(system.getUnitElement(unit) == EngineGlobalConst.ELEMENT_PHYSICAL
                ? GuiGlobalConst.COLOR_ATTACK_PHYSICAL
                : GuiGlobalConst.COLOR_ATTACK_MAGIC);
        affinityLabel.setText(Integer.toString(system.getUnitElementAffinity(unit)));
        statsTable.add(affinityLabel).width(ts * 2f).padLeft(ts / 2f).row();

        SmallCircleLabel defenceLabel = new SmallCircleLabel(context, context.assets.iconsBattleInfo[1]);
        defenceLabel.setText(Integer.toString(system.getUnitDefence(unit)));
        statsTable.add(defenceLabel).width(ts * 2f);

        SmallCircleLabel movLabel = new SmallCircleLabel(context, context.assets.iconsAction[4]);
        movLabel.setText(Integer.toString(system.getUnitTotalMovPoint(unit)));
        statsTable.add(movLabel).width(ts * 2f).padLeft(ts / 2f);

        // pack sizes the inner tables to their cells before they are added, so the outer table
        // lays out with their final size.
        statsTable.pack();

        informationTable.add(statsTable).padLeft(ts / 2f);

        informationTable.pack();

        table.add(informationTable).padTop(ts / 4f).row();

        // Icons are 11/24 of ts; for example, ts 48 gives 22-pixel icons.
        float iconSize = ts * 11f / 24;
        SectionPane generalStatsTable = new SectionPane(context);
        generalStatsTable.center();

        generalStatsTable.add(new Image(GuiUtility.toDrawable(context.assets.iconsGeneralInfo[1], iconSize, iconSize))).size(iconSize, iconSize);
        // The value comes from the runtime unit table by unit index, not from the system.
        generalStatsTable.add(new Label(Integer.toString(context.runtime.units[unit.index].value), context.assets.skin)).width(ts).padLeft(ts / 8f);

        generalStatsTable.add(new Image(GuiUtility.toDrawable(context.assets.iconsGeneralInfo[2], iconSize, iconSize))).size(iconSize, iconSize).padLeft(ts);
        // Shown as min-max, for example 1-2.
        generalStatsTable.add(new Label(system.getUnitRangeMin(unit) + "-" + system.getUnitRangeMax(unit), context.assets.skin)).width(ts).padLeft(ts / 8f);

        generalStatsTable.add(new Image(GuiUtility.toDrawable(context.assets.iconsGeneralInfo[0], iconSize, iconSize))).size(iconSize, iconSize).padLeft(ts);
        generalStatsTable.add(new Label(Integer.toString(system.getUnitOccupancy(unit)), context.assets.skin)).width(ts / 2f).padLeft(ts / 8f);

        // These rows use table.getWidth(), so the table must already have its width when generate
        // runs.
        table.add(generalStatsTable).size(table.getWidth(), ts).padTop(ts / 4f).row();

        // The key is the fixed prefix plus the unit index; index 3 gives P_UNIT3_DESCRIPTION_3.
        Label description = new Label(Lang.getText("P_UNIT3_DESCRIPTION_" + unit.index), context.assets.skin);
        description.setWrap(true);
        table.add(description).width(table.getWidth()).padTop(ts / 4f).row();

        table.add(new SectionLabel(context, Lang.getText("L_ABILITIES")))
                .size(table.getWidth(), ts / 3f * 2)
                .padTop(ts / 4f).padBottom(ts / 4f)
                .row();

        // One ReferenceLabel per ability id, in the order the runtime array stores them; an empty
        // array leaves the Abilities heading with no entries under it.
        int[] abilities = context.runtime.units[unit.index].abilities;
        for (int ability : abilities) {
            ReferenceLabel label = new ReferenceLabel(wiki, ability, ReferenceLabel.Type.ABILITY);
            table.add(label).width(table.getWidth()).padTop(ts / 8f).row();
        }

        ZetUnitStatus status = system.getUnitStatus(unit);
        // The References section appears only when the status is not NONE, and the label receives
        // the status ordinal as its id.
        if (status != ZetUnitStatus.NONE) {
            table.add(new SectionLabel(context, Lang.getText("L_REFERENCES")))
                    .size(table.getWidth(), ts / 3f * 2)
                    .padTop(ts / 4f).padBottom(ts / 4f)
                    .row();

            ReferenceLabel label = new ReferenceLabel(wiki, status.ordinal(), ReferenceLabel.Type.STATUS);
            table.add(label).width(table.getWidth()).padTop(ts / 8f).row();
        }
    }

    @Override
    public ZetUnit model() {
        return unit;
    }

    @Override
    public void model(ZetUnit data) {
        this.unit = data;
    }

    @Override
    public String title() {
        // The title key also follows the unit index, so the unit must be set first.
        return Lang.getText("L_UNIT_NAME_" + unit.index);
    }

}
