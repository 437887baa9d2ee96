/*
 * Lets the user pick a campaign scenario and then a stage, and starts that stage locally or as an
 * online game. The first tab lists the registry's scenarios sorted by difficulty. The second lists
 * the stages unlocked for the selected scenario, read from that tab's selection state. Confirm on
 * the first tab moves to the second; on the second it starts the game, online when the caller has
 * set gameType and locally otherwise. update, called from both tabs' show, keeps the confirm
 * button's visibility and the stage list in step with the current selection.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.Comparator;

import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.TabbedPane;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.CampaignStage;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.Packet;

public class CampaignCreateDialog extends ZetDialog<ZetScreen> {

    private static final int ID_SCENARIO_SELECTION = 0;
    private static final int ID_STAGE_SELECTION = 1;

    private final TabbedPane tp_selection;

    private final StringList<ScenarioSnapshot> listScenarios;
    private final WrapperScrollPane spScenarios;

    private final Label labelDifficulty;

    private final StringList<StageSnapshot> listStages;
    private final WrapperScrollPane spStages;

    private final TextButton buttonWalkthrough, buttonLocalRecord;

    /**
     * Callers set these public fields before confirm. A non-null gameType switches to online mode,
     * and all three are then sent to apiGameAdd.
     */
    public String gameName;
    public GameType gameType;
    public GameTimeout gameTimeout;

    public CampaignCreateDialog(ZetScreen owner) {
        super(owner);
        closingOnConfirm = false;
        backgroundVisible = false;

        float width = ts * 10;
        float height = ts * 10;

        tp_selection = new TabbedPane(context, width, height);
        add(tp_selection).size(tp_selection.getWidth(), tp_selection.getHeight());

        listScenarios = new StringList<>(context, ts);
        // Both a new selection and a change refresh the difficulty label under the scenario list.
        listScenarios.setListener(new StringList.SelectionListener<ScenarioSnapshot>() {
            @Override
            public void onSelect(int index, ScenarioSnapshot selection) {
                updateDifficulty();
            }

            @Override
            public void onChange(int index, ScenarioSnapshot selection) {
                updateDifficulty();
            }
        });
        spScenarios = new WrapperScrollPane(context, listScenarios);
        // Horizontal scrolling is off and vertical scrolling is kept; the stage pane below uses
        // the same setting.
        spScenarios.setScrollingDisabled(true, false);
        labelDifficulty = new Label("", getSkin());
        labelDifficulty.setAlignment(Align.center);
        tp_selection.addTab(new ScenarioListTab());

        listStages = new StringList<>(context, ts);
        // The confirm, walkthrough and local-record buttons depend on the selected stage, so both
        // events recompute them.
        listStages.setListener(new StringList.SelectionListener<StageSnapshot>() {
            @Override
            public void onSelect(int index, StageSnapshot selection) {
                updateStageButtons();
            }

            @Override
            public void onChange(int index, StageSnapshot selection) {
                updateStageButtons();
            }
        });
        spStages = new WrapperScrollPane(context, listStages);
        spStages.setScrollingDisabled(true, false);
        buttonWalkthrough = new TextButton(Lang.getText("L_WALKTHROUGH"), getSkin());
        buttonWalkthrough.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showWalkthrough();
            }
        });
        buttonLocalRecord = new TextButton(Lang.getText("L_LOCAL_RECORD"), getSkin());
        buttonLocalRecord.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showLocalRecord();
            }
        });
        tp_selection.addTab(new StageListTab());

        pack();
    }

    /**
     * Local play is assumed whenever gameType is null.
     */
    private boolean isOnline() {
        return gameType != null;
    }

    /**
     * Despite its name, this returns the selected scenario's code. It gives null when nothing is
     * selected or the registry has no scenario with that code, and null leads confirm and the
     * stage buttons to do nothing.
     */
    private String getStageCode() {
        ScenarioSnapshot selected = listScenarios.getSelected();
        if (selected == null) {
            return null;
        }
        CampaignScenario scenario = registry().scenarioGet(selected.code);
        return scenario == null ? null : scenario.code;
    }

    /**
     * -1 is the "no stage selected" value that confirm and updateStageButtons check for.
     */
    private int getStageNumber() {
        StageSnapshot selected = listStages.getSelected();
        return selected == null ? -1 : selected.index;
    }

    /**
     * The scenario code and stage index go to the dialog as they are, so they may be null and -1
     * when nothing is selected; showLocalRecord does the same.
     */
    private void showWalkthrough() {
        CampaignWalkthroughDialog dialog = new CampaignWalkthroughDialog(owner);
        dialog.stageCode = getStageCode();
        dialog.stageNumber = getStageNumber();
        owner.showDialog(dialog);
    }

    private void showLocalRecord() {
        CampaignRecordDialog dialog = new CampaignRecordDialog(owner);
        dialog.stageCode = getStageCode();
        dialog.stageNumber = getStageNumber();
        owner.showDialog(dialog);
    }

    /**
     * Starts from the preset configuration and only overrides the stage; the game name, type and
     * timeout come from the public fields.
     */
    private void startCampaignOnline(final String stageCode, final int stageNumber) {
        ZetConfiguration configuration = new ZetConfiguration().initPresets();
        configuration.stageCode = stageCode;
        configuration.stageNumber = stageNumber;
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameAdd(gameName, gameType, gameTimeout, configuration, null)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet response) {
                        owner.stopLoading();
                        // The new game's id is read from "i". If it is absent, the loading
                        // indicator is dismissed and nothing else happens.
                        String gameID = response.getString("i", null);
                        if (gameID != null) {
                            GameUtility.enterMultiplayerGame(owner, gameID);
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        owner.stopLoading();
                        // An empty map is passed because this request has no user-entered values
                        // to report.
                        owner.onNetworkError(errorCode, new AppendableMap());
                    }
                });
    }

    private void updateDifficulty() {
        ScenarioSnapshot snapshot = listScenarios.getSelected();
        // With no scenario to select, the label stays empty.
        if (snapshot == null) {
            labelDifficulty.setText("");
            return;
        }
        String text = Lang.getText("L_DIFFICULTY");
        // The label key is built from the numeric difficulty; for example, difficulty 2 gives the
        // key "L_DIFFICULTY_2".
        String difficulty = Lang.getText("L_DIFFICULTY_" + snapshot.difficulty);
        labelDifficulty.setText(text + " - " + difficulty);
    }

    private void updateScenarios() {
        Array<ScenarioSnapshot> snapshots = new Array<>();
        CampaignScenario[] allScenarios = registry().scenarioList();
        // Sorts the registry's array by ascending difficulty. Java's object sort is stable, so
        // scenarios with equal difficulty keep their registry order.
        Arrays.sort(allScenarios, new Comparator<CampaignScenario>() {
            @Override
            public int compare(CampaignScenario o1, CampaignScenario o2) {
                return Integer.compare(o1.difficulty, o2.difficulty);
            }
        });
        for (CampaignScenario scenario : allScenarios) {
            ScenarioSnapshot snapshot = new ScenarioSnapshot();
            snapshot.code = scenario.code;
            snapshot.name = Lang.getText(ZetFormatter.scenarioNameKey(scenario.code));
            snapshot.difficulty = scenario.difficulty;
            snapshots.add(snapshot);
        }
        listScenarios.setItems(snapshots);
    }

    private void updateStages() {
        // The current selection is captured before setItems replaces the list, so it can be
        // restored afterwards.
        StageSnapshot selected = listStages.getSelected();
        String scenarioCode = getStageCode();
        // Without a selected scenario the stage list is empty, so confirm stays hidden.
        if (scenarioCode == null) {
            listStages.clearItems();
            return;
        }
        CampaignScenario scenario = registry().scenarioGet(scenarioCode);
        // Expanded scenarios and admin mode unlock every stage; otherwise the saved progress
        // decides. The clamp keeps the loop in bounds: with 5 stages and a saved progress of 7,
        // progress becomes 4 and stages 0 to 4 are listed. A negative progress lists none.
        int progress = scenario.expanded || context.isAdminMode() ? scenario.stages.length - 1 :
                context.preferences.getScenarioProgress(scenario);
        progress = Math.min(progress, scenario.stages.length - 1);
        Array<StageSnapshot> snapshots = new Array<>();

        for (int i = 0; i <= progress; i++) {
            StageSnapshot snapshot = new StageSnapshot();
            snapshot.index = i;
            snapshot.name = Lang.getText(ZetFormatter.stageNameKey(scenario.code, i));
            snapshots.add(snapshot);
        }
        listStages.setItems(snapshots);

        // The previous stage is reselected only if it still exists in the rebuilt list.
        if (selected != null && selected.index < snapshots.size) {
            listStages.setSelectedIndex(selected.index);
        }
    }

    private void updateStageButtons() {
        String stageCode = getStageCode();
        int stageNumber = getStageNumber();
        // With no scenario or no stage selected, only the confirm button is hidden; the
        // walkthrough and record buttons keep whatever visibility they last had.
        if (stageCode == null || stageNumber < 0) {
            owner.setDialogConfirmButtonVisible(false);
        } else {
            CampaignScenario scenario = registry().scenarioGet(stageCode);
            CampaignStage stage = scenario.stages[stageNumber];
            // Online games need a stage with at least two player teams; local games accept any
            // stage.
            owner.setDialogConfirmButtonVisible(!isOnline() || stage.teamsPlayer.length >= 2);
            // Walkthrough and local record are offered only for ranked stages.
            buttonWalkthrough.setVisible(stage.ranked);
            buttonLocalRecord.setVisible(stage.ranked);
        }
    }

    @Override
    public void confirm() {
        // On the scenario tab confirm only advances to the stage tab, whose show then rebuilds the
        // stage list.
        if (tp_selection.getCurrentTab().getID() == ID_SCENARIO_SELECTION) {
            tp_selection.select(ID_STAGE_SELECTION);
        } else {
            String stageCode = getStageCode();
            int stageNumber = getStageNumber();
            // Nothing starts unless both a scenario and a stage are selected.
            if (stageCode != null && stageNumber >= 0) {
                if (isOnline()) {
                    startCampaignOnline(stageCode, stageNumber);
                } else {
                    GameUtility.startCampaignLocal(owner, stageCode, stageNumber);
                }
            }
        }
    }

    @Override
    public void show() {
        // Each time the dialog is shown it starts on the scenario tab, whose show rebuilds the
        // scenario list.
        tp_selection.select(ID_SCENARIO_SELECTION);
    }

    @Override
    public void update() {
        // On the scenario tab confirm is always visible, since it only moves to the next tab. On
        // the stage tab the list is rebuilt from the current scenario before the buttons are
        // recomputed.
        if (tp_selection.getCurrentTab().getID() == ID_SCENARIO_SELECTION) {
            owner.setDialogConfirmButtonVisible(true);
        } else {
            updateStages();
            updateStageButtons();
        }
    }

    @Override
    protected void cancel() {
        // do nothing here
    }

    /**
     * toString supplies the text that StringList displays, so the localized name is what the user
     * sees; StageSnapshot does the same.
     */
    private static class ScenarioSnapshot {
        String code;
        int difficulty;
        String name;

        public String toString() {
            return name;
        }
    }

    private static class StageSnapshot {
        int index;
        String name;

        public String toString() {
            return name;
        }
    }

    private class ScenarioListTab extends TabbedPane.Tab {

        ScenarioListTab() {
            super(ID_SCENARIO_SELECTION, Lang.getText("L_SCENARIOS"));
        }

        @Override
        public void layout(float width, float height) {
            pad(ts / 4);
            // Leaves room for the padding and the difficulty label; with ts at 60 and a height of
            // 600, the list gets 600 - 45 - 40 = 515.
            float listPaneHeight = height - ts / 4 * 3 - ts / 3 * 2;
            add(spScenarios).size(width - ts / 2, listPaneHeight).row();
            add(labelDifficulty).size(width - ts / 2, ts / 3 * 2).padTop(ts / 4);
        }

        @Override
        public void show() {
            // Rebuilds the list from the registry first, so the label and confirm visibility
            // reflect the fresh items.
            updateScenarios();
            updateDifficulty();
            update();
        }
    }

    private class StageListTab extends TabbedPane.Tab {

        /**
         * The same button row is reused and emptied in each layout call, so repeated layouts do
         * not add the buttons twice.
         */
        private final Table buttonPane = new Table().center();

        StageListTab() {
            super(ID_STAGE_SELECTION, Lang.getText("L_STAGES"));
        }

        @Override
        public void layout(float width, float height) {
            float spHeight = height - ts / 4 * 3 - GuiGlobalConst.Sizes.sch();
            add(spStages).size(width - ts / 2, spHeight).row();
            buttonPane.clear();
            buttonPane.add(buttonWalkthrough).size(ts * 3, ts / 3 * 2);
            // The local-record button is laid out only for a logged-in user.
            if (preferences().isLoggedIn()) {
                buttonPane.add(buttonLocalRecord).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            }
            buttonPane.pack();
            add(buttonPane).padTop(ts / 4);
        }

        @Override
        public void show() {
            // update rebuilds the stage list for the scenario chosen on the first tab and sets the
            // button visibility.
            update();
        }
    }
}
