/*
 * Edits the skirmish settings of the SkirmishCreateDialog that owns it: start gold, unit cap,
 * level cap and mode. Each spinner's listener writes straight into the parent's fields, so a
 * change takes effect without confirming. show reloads the three numeric spinners from the parent
 * before the dialog appears, and the mode spinner keeps whatever it last showed.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.widget.NumberSpinner;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.shared.mod.SkirmishMode;

public class SkirmishSettingsDialog extends ZetDialog<ZetScreen> {

    private final NumberSpinner spinnerStartGold;
    private final NumberSpinner spinnerOccupancyCap;
    private final NumberSpinner spinnerLevelCap;
    private final SkirmishCreateDialog parent;

    SkirmishSettingsDialog(ZetScreen owner, SkirmishCreateDialog parent, SkirmishMode[] stageModes) {
        super(owner);
        pad(ts / 4f);
        this.parent = parent;

        Label goldLabel = new Label(Lang.getText("L_START_GOLD"), skin());
        goldLabel.setAlignment(Align.center);
        add(goldLabel).width(ts * 3f);
        spinnerStartGold = new NumberSpinner(context, 0, 2000, 50);
        spinnerStartGold.setListener(new Spinner.Listener<Integer>() {
            @Override
            public void onValueChanged(Integer gold) {
                SkirmishSettingsDialog.this.parent.startGold = gold;
                // Start gold turns green when it equals the current map's recommended gold.
                updateGoldSpinner();
            }
        });
        add(spinnerStartGold).width(ts * 4f).row();

        Label unitLimitLabel = new Label(Lang.getText("L_UNIT_LIMIT"), skin());
        unitLimitLabel.setAlignment(Align.center);
        add(unitLimitLabel).width(ts * 3f);
        this.spinnerOccupancyCap = new NumberSpinner(context, 20, 100, 10);
        this.spinnerOccupancyCap.setListener(new Spinner.Listener<Integer>() {
            @Override
            public void onValueChanged(Integer occupancyCap) {
                // The parent copies this value into every team's unit cap on confirm.
                SkirmishSettingsDialog.this.parent.occupancyCap = occupancyCap;
            }
        });
        add(spinnerOccupancyCap).width(ts * 4f).padTop(ts / 8f).row();

        Label levelLimitLabel = new Label(Lang.getText("L_LEVEL_LIMIT"), skin());
        levelLimitLabel.setAlignment(Align.center);
        add(levelLimitLabel).width(ts * 3f);
        this.spinnerLevelCap = new NumberSpinner(context, 0, 9, 1);
        this.spinnerLevelCap.setListener(new Spinner.Listener<Integer>() {
            @Override
            public void onValueChanged(Integer levelLimit) {
                // The level cap is written into the parent's rule, which confirm passes into the
                // configuration.
                SkirmishSettingsDialog.this.parent.rule.capLevel = levelLimit;
            }
        });
        add(spinnerLevelCap).width(ts * 4f).padTop(ts / 8f).row();

        Label modeLabel = new Label(Lang.getText("L_MODE"), skin());
        modeLabel.setAlignment(Align.center);
        add(modeLabel).width(ts * 3f);
        Spinner<SkirmishMode> stageSpinner = new Spinner<>(context);
        stageSpinner.setItems(stageModes);
        stageSpinner.setListener(new Spinner.Listener<SkirmishMode>() {
            @Override
            public void onValueChanged(SkirmishMode mode) {
                // Becomes the mode code and controller script source the parent uses when starting
                // the game.
                SkirmishSettingsDialog.this.parent.selectedMode = mode;
            }
        });
        add(stageSpinner).width(ts * 4f).padTop(ts / 8f).row();

        pack();
    }

    /**
     * Reads parent.map, so it relies on a map being set; the parent shows the settings button only
     * after a map is chosen.
     */
    private void updateGoldSpinner() {
        int gold = spinnerStartGold.getSelectedItem();
        spinnerStartGold.setColor(gold == parent.map.recommendedGold ? Color.GREEN : Color.WHITE);
    }

    @Override
    protected void confirm() {
        // do nothing
    }

    @Override
    protected void cancel() {
        // do nothing
    }

    @Override
    protected void show() {
        // Reloads from the parent because choosing a new map resets startGold there.
        spinnerStartGold.select(parent.startGold);
        spinnerOccupancyCap.select(parent.occupancyCap);
        spinnerLevelCap.select(parent.rule.capLevel);
    }

    @Override
    protected void update() {
        // Only the confirm button remains, since the listeners have already applied every value.
        owner.setDialogCancelButtonVisible(false);
        updateGoldSpinner();
    }

}
