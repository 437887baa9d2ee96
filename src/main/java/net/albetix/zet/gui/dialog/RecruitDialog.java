/*
 * Shows a recruit panel on the game screen. The constructor makes one circle button per unit type
 * in the runtime and builds an info row, a stats row, a scrolling description and a horizontal
 * strip for the buttons. show refills that strip with the current team's units and selects the
 * first one. update copies the selected unit's values into the labels and shows the owner's
 * confirm button only when recruiting at the cursor cell is allowed, and confirm asks the app to
 * recruit there. selectedIndex is the state these steps share, and button clicks change it through
 * select.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.util.GuiUtility;
import net.albetix.zet.gui.widget.SmallCircleLabel;
import net.albetix.zet.gui.widget.UnitCircleButton;

public class RecruitDialog extends ZetDialog<GameScreen> {

    /**
     * A unit type index into buttonUnits. update indexes the array with it without any check, so
     * it must be a valid index whenever update runs; select treats a negative value as no
     * selection.
     */
    private int selectedIndex;

    /**
     * Indexed by unit type index. Each button holds a preview unit whose team, experience and head
     * are overwritten in show.
     */
    private final UnitCircleButton[] buttonUnits;

    private final Label labelUnitName, labelUnitPrice,
            labelUnitRange, labelUnitOccupancy, labelUnitDescription;
    private final SmallCircleLabel labelUnitAttack, labelUnitAffinity,
            labelUnitDefence, labelUnitMovement;

    private final Table paneUnitButtons;
    private final ScrollPane spUnitButtons;

    public RecruitDialog(GameScreen owner) {
        super(owner);
        // The width allows eight tiles plus five quarter-tile gaps; with ts = 64 that gives 512 +
        // 80 = 592, and the height is 448.
        float sw = ts * 8 + ts / 4F * 5;
        float sh = ts * 7;
        setSize(sw, sh);

        int unitCount = zet().system.runtime.units.length;
        buttonUnits = new UnitCircleButton[unitCount];
        for (int i = 0; i < unitCount; i++) {
            // Each preview unit is created at map position 0,0 because it is only displayed and
            // never placed.
            ZetUnit unit = zet().system.createUnit(i, 0, 0);
            buttonUnits[i] = new UnitCircleButton(context, unit);
            buttonUnits[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The index is read from the clicked button's unit rather than from the loop
                    // variable. update is then called so the labels and the confirm button follow
                    // the new choice.
                    int unitIndex = ((UnitCircleButton) event.getTarget()).getUnit().index;
                    select(unitIndex);
                    update();
                }
            });
        }

        pad(ts / 4F);
        Table tableInfo = new Table();
        labelUnitName = new Label("", getSkin());
        // The name label takes whatever width is left in the row after the outer padding, three
        // icons, three ts-wide value labels, three ts/8 pads and its own ts/4 left pad.
        tableInfo.add(labelUnitName).width(sw - ts / 2F - GuiGlobalConst.Sizes.gis() * 3F - ts * 3F - ts / 8F * 3F - ts / 4F).padLeft(ts / 4F);
        tableInfo.add(new Image(GuiUtility.toDrawable(assets().iconsGeneralInfo[1], GuiGlobalConst.Sizes.gis(), GuiGlobalConst.Sizes.gis())))
                .size(GuiGlobalConst.Sizes.gis(), GuiGlobalConst.Sizes.gis());
        labelUnitPrice = new Label("", getSkin());
        tableInfo.add(labelUnitPrice).width(ts).padLeft(ts / 8F);
        tableInfo.add(new Image(GuiUtility.toDrawable(assets().iconsGeneralInfo[2], GuiGlobalConst.Sizes.gis(), GuiGlobalConst.Sizes.gis())))
                .size(GuiGlobalConst.Sizes.gis(), GuiGlobalConst.Sizes.gis());
        labelUnitRange = new Label("", getSkin());
        tableInfo.add(labelUnitRange).width(ts).padLeft(ts / 8F);
        tableInfo.add(new Image(GuiUtility.toDrawable(assets().iconsGeneralInfo[0], GuiGlobalConst.Sizes.gis(), GuiGlobalConst.Sizes.gis())))
                .size(GuiGlobalConst.Sizes.gis(), GuiGlobalConst.Sizes.gis());
        labelUnitOccupancy = new Label("", getSkin());
        tableInfo.add(labelUnitOccupancy).width(ts).padLeft(ts / 8F);

        add(tableInfo).size(sw - ts / 2F, GuiGlobalConst.Sizes.gis()).padBottom(ts / 8F).row();

        Table tableStats = new Table();
        labelUnitAttack = new SmallCircleLabel(context, assets().iconsBattleInfo[0]);
        tableStats.add(labelUnitAttack).width(ts * 2F);
        labelUnitAffinity = new SmallCircleLabel(context, assets().iconsAction[6]);
        tableStats.add(labelUnitAffinity).width(ts * 2F).padLeft(ts / 4F);
        labelUnitDefence = new SmallCircleLabel(context, assets().iconsBattleInfo[1]);
        tableStats.add(labelUnitDefence).width(ts * 2F).padLeft(ts / 4F);
        labelUnitMovement = new SmallCircleLabel(context, assets().iconsAction[4]);
        tableStats.add(labelUnitMovement).width(ts * 2F).padLeft(ts / 4F);

        add(tableStats).size(sw - ts / 2F, GuiGlobalConst.Sizes.sch()).padTop(ts / 8F).padBottom(ts / 8F).row();

        labelUnitDescription = new Label("", getSkin());
        labelUnitDescription.setAlignment(Align.center);
        labelUnitDescription.setWrap(true);
        // The description height is the dialog height minus the padding, the info, stats and strip
        // heights, and six ts/8 pads, so the description fills the remaining space and scrolls if
        // the text is longer.
        add(new ScrollPane(labelUnitDescription))
                .size(sw - ts / 2F,
                        sh - ts / 2F - GuiGlobalConst.Sizes.gis() - GuiGlobalConst.Sizes.sch() - GuiGlobalConst.Sizes.lch() - ts / 8F * 6)
                .padTop(ts / 8F).padBottom(ts / 8F).row();

        paneUnitButtons = new Table();
        spUnitButtons = new ScrollPane(paneUnitButtons);
        spUnitButtons.setFadeScrollBars(false);
        // The strip scrolls horizontally only, and its scroll bars stay visible.
        spUnitButtons.setScrollingDisabled(false, true);

        add(spUnitButtons).size(sw - ts / 2F, GuiGlobalConst.Sizes.lch()).padTop(ts / 8F);
    }

    private void select(int index) {
        // The held flag is cleared on the previous button before the new one is marked, so only
        // one button appears held at a time.
        if (selectedIndex >= 0) {
            buttonUnits[selectedIndex].held = false;
        }
        selectedIndex = index;
        if (selectedIndex >= 0) {
            buttonUnits[selectedIndex].held = true;
        }
    }

    @Override
    protected void cancel() {

    }

    @Override
    public void confirm() {
        int x = owner.gameViewport.getCursorMapX();
        int y = owner.gameViewport.getCursorMapY();
        zet().app.doRecruit(selectedIndex, x, y);
    }

    @Override
    public void show() {
        // The buttons are reused from buttonUnits, so the strip is emptied before they are added
        // again.
        paneUnitButtons.clear();
        int team = zet().system.game.currentTeam;
        List<Integer> unitSet = new ArrayList<>();
        for (int unitIndex : zet().system.getTeamUnits(team)) {
            unitSet.add(unitIndex);
        }
        // While the team's commander is dead, the commander type is inserted at the front of the
        // list, which makes it the first button and therefore the preselected one.
        if (!zet().system.checkCommanderAlive(team)) {
            unitSet.add(0, zet().system.game.rule.indexCommander);
        }
        for (int unitIndex : unitSet) {
            // The first button gets left padding and becomes the selection. If the list is empty,
            // no button is added and selectedIndex keeps its previous value.
            if (paneUnitButtons.getChildren().size == 0) {
                paneUnitButtons.add(buttonUnits[unitIndex])
                        .size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch())
                        .padRight(ts / 4F).padLeft(ts / 4F);
                //select the first one when the dialog is opened
                select(unitIndex);
            } else {
                paneUnitButtons.add(buttonUnits[unitIndex])
                        .size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch())
                        .padRight(ts / 4F);
            }
            // The preview unit takes the current team so that the price and stats read in update
            // are computed for that team.
            buttonUnits[unitIndex].getUnit().team = team;
            if (zet().system.checkCommanderIndex(unitIndex)) {
                // When the commander type is shown for a dead commander, the preview copies that
                // commander's experience and head, so the stats show what recruiting it back would
                // give.
                if (!zet().system.checkCommanderAlive(team)) {
                    ZetUnit commander = zet().system.getCommander(team);
                    int experience = commander.experience;
                    zet().system.setUnitExperience(buttonUnits[unitIndex].getUnit(), experience);
                    buttonUnits[unitIndex].getUnit().head = commander.head;
                }
            }
        }
        // Both layouts run before the scroll is reset because the scroll range depends on the
        // strip's computed width; a scroll of 0 starts the strip at its left edge.
        paneUnitButtons.layout();
        spUnitButtons.layout();
        spUnitButtons.setScrollPercentX(0);
    }

    @Override
    public void update() {
        int team = zet().system.game.currentTeam;
        int price = zet().system.getUnitPrice(selectedIndex, team);
        ZetUnit unit = buttonUnits[selectedIndex].getUnit();
        int occupancy = zet().system.getUnitOccupancy(unit);
        int rangeMin = zet().system.getUnitRangeMin(unit);
        int rangeMax = zet().system.getUnitRangeMax(unit);
        // The label keys are built from the index; for example, index 3 reads L_UNIT_NAME_3 and
        // P_UNIT3_DESCRIPTION_3.
        labelUnitName.setText(Lang.getText("L_UNIT_NAME_" + selectedIndex));
        labelUnitPrice.setText(Integer.toString(price));
        labelUnitRange.setText(rangeMin + "-" + rangeMax);
        labelUnitOccupancy.setText(Integer.toString(occupancy));

        int attack = zet().system.getUnitAttack(unit);
        int element = zet().system.getUnitElement(unit);
        int affinity = zet().system.getUnitElementAffinity(unit);
        int defence = zet().system.getUnitDefence(unit);
        int movement = zet().system.getUnitTotalMovPoint(unit);
        labelUnitAttack.setText(Integer.toString(attack));
        labelUnitAffinity.setText(Integer.toString(affinity));
        labelUnitDefence.setText(Integer.toString(defence));
        labelUnitMovement.setText(Integer.toString(movement));

        labelUnitDescription.setText(Lang.getText("P_UNIT3_DESCRIPTION_" + selectedIndex));
        // Physical and magic elements colour the attack and affinity values; any other element
        // falls back to white.
        switch (element) {
            case EngineGlobalConst.ELEMENT_PHYSICAL -> {
                labelUnitAttack.setTextColor(GuiGlobalConst.COLOR_ATTACK_PHYSICAL);
                labelUnitAffinity.setTextColor(GuiGlobalConst.COLOR_ATTACK_PHYSICAL);
            }
            case EngineGlobalConst.ELEMENT_MAGIC -> {
                labelUnitAttack.setTextColor(GuiGlobalConst.COLOR_ATTACK_MAGIC);
                labelUnitAffinity.setTextColor(GuiGlobalConst.COLOR_ATTACK_MAGIC);
            }
            default -> {
                labelUnitAttack.setTextColor(Color.WHITE);
                labelUnitAffinity.setTextColor(Color.WHITE);
            }
        }

        // This is the same cursor cell that confirm passes to doRecruit, so the confirm button is
        // shown only when that exact recruit is allowed.
        int x = owner.gameViewport.getCursorMapX();
        int y = owner.gameViewport.getCursorMapY();
        owner.setDialogConfirmButtonVisible(zet().system.checkRecruit(selectedIndex, x, y));
    }

    @Override
    protected void drawCustom(Batch batch, float parentAlpha) {
        // Three separator lines are drawn: one under the info row and one under the stats row,
        // both measured down from the top edge past the padding, and one above the button strip,
        // measured up from the bottom edge.
        renderer().drawHorizontalLine(
                getX() + ts / 4F,
                getY() + getHeight() - GuiGlobalConst.Sizes.gis() - ts / 4F - ts / 8F,
                getWidth() - ts / 2F, Color.WHITE);
        renderer().drawHorizontalLine(
                getX() + ts / 4F,
                getY() + getHeight() - GuiGlobalConst.Sizes.gis() - GuiGlobalConst.Sizes.sch() - ts / 4F * 2 - ts / 8F,
                getWidth() - ts / 2F, Color.WHITE);
        renderer().drawHorizontalLine(
                getX() + ts / 4F,
                getY() + GuiGlobalConst.Sizes.lch() + ts / 2F,
                getWidth() - ts / 2F, Color.WHITE);
    }

}
