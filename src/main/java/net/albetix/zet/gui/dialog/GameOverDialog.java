/*
 * Builds the end-of-game summary. It shows a title with the result and a table giving each team's
 * commander icon, income, kills and losses, followed by buttons that depend on the game type,
 * online play, replay and whether the stage was cleared. show() first reads stageCode and
 * stageNumber from the engine and works out score, cleared state and title prefix. For a cleared
 * campaign stage it also records progress and may save a walkthrough. It then lays out either the
 * campaign view or the skirmish view. The Continue and Retry listeners read stageCode and
 * stageNumber when clicked, so they use the values set by the last show().
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.IconLabel;
import net.albetix.zet.gui.widget.UnitCircleButton;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.util.WalkthroughUtil;

public class GameOverDialog extends ZetDialog<GameScreen> {

    private final Label labelTitle;
    /**
     * Each array has one entry per team slot (MAX_TEAMS). The widgets are reused and re-added on
     * every layout.
     */
    private final UnitCircleButton[] iconsTeam;
    private final IconLabel[] labelsIncome;
    private final IconLabel[] labelsKill;
    private final IconLabel[] labelsLose;
    private final CircleButton iconIncome;
    private final CircleButton iconKill;
    private final CircleButton iconLose;

    private final Table paneData;
    private final Table paneButton;

    private final TextButton buttonMainMenu;
    private final TextButton buttonContinue;
    private final TextButton buttonRetry;
    private final TextButton buttonPlayAgain;

    /**
     * Set at the start of show(). A negative stageNumber means a skirmish, which gets the skirmish
     * layout.
     */
    public String stageCode;
    public int stageNumber;

    /**
     * Set to -1 when there is no score to show; layoutCampaign adds it to the title only when it
     * is 0 or more.
     */
    private int score;

    public GameOverDialog(GameScreen owner) {
        super(owner);
        pad(ts / 4);
        labelTitle = new Label("", getSkin());
        labelTitle.setAlignment(Align.center);

        iconsTeam = new UnitCircleButton[EngineGlobalConst.MAX_TEAMS];
        labelsIncome = new IconLabel[EngineGlobalConst.MAX_TEAMS];
        labelsKill = new IconLabel[EngineGlobalConst.MAX_TEAMS];
        labelsLose = new IconLabel[EngineGlobalConst.MAX_TEAMS];
        for (int index = 0; index < EngineGlobalConst.MAX_TEAMS; index++) {
            iconsTeam[index] = new UnitCircleButton(context);
            // The team icons only display a unit, so touch is disabled on them.
            iconsTeam[index].setTouchable(Touchable.disabled);
            labelsIncome[index] = new IconLabel(assets().iconsGeneralInfo[1], getSkin());
            labelsKill[index] = new IconLabel(assets().iconsGeneralInfo[1], getSkin());
            labelsLose[index] = new IconLabel(assets().iconsGeneralInfo[1], getSkin());
        }

        iconIncome = new CircleButton(context, CircleButton.Type.SMALL, assets().iconsAction[0]);
        iconIncome.setTouchable(Touchable.disabled);
        iconKill = new CircleButton(context, CircleButton.Type.SMALL, assets().iconsAction[2]);
        iconKill.setTouchable(Touchable.disabled);
        iconLose = new CircleButton(context, CircleButton.Type.SMALL, assets().iconsAction[3]);
        iconLose.setTouchable(Touchable.disabled);

        paneData = new Table(getSkin()).center();
        paneButton = new Table(getSkin()).center();

        buttonMainMenu = new TextButton(Lang.getText("L_MAIN_MENU"), getSkin());
        buttonMainMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                context.gotoMainScreen(false);
            }
        });
        buttonContinue = new TextButton(Lang.getText("L_NEXT_STAGE"), getSkin());
        buttonContinue.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only added when stageNumber is below stages.length - 1, so stageNumber + 1 is
                // always an existing stage of the scenario.
                GameUtility.startCampaignLocal(owner, stageCode, stageNumber + 1);
            }
        });
        buttonRetry = new TextButton(Lang.getText("L_RETRY"), getSkin());
        buttonRetry.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtility.startCampaignLocal(owner, stageCode, stageNumber);
            }
        });
        buttonPlayAgain = new TextButton(Lang.getText("L_PLAY_AGAIN"), getSkin());
        buttonPlayAgain.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onPlayAgain();
            }
        });
    }

    /**
     * Returns a new ZetUnit built from the first map unit that checkCommanderIndex accepts for the
     * team, or null if none is found. layoutDataPane changes this new object, not the unit held by
     * the map.
     */
    private ZetUnit getCommander(int team) {
        for (Position commanderPosition : zet().system.map._positionsUnit) {
            ZetUnit unit = zet().system.map.unitGet(commanderPosition);
            if (zet().system.checkCommanderIndex(unit, team)) {
                return new ZetUnit(unit);
            }
        }
        return null;
    }

    /**
     * Builds a new Label on each call, because a scene2d actor can sit in only one cell and each
     * inactive team needs three dashes.
     */
    private Label getNoneLabel() {
        Label label = new Label("-", getSkin());
        label.setAlignment(Align.center);
        return label;
    }

    private void layoutCampaign(boolean stageCleared, boolean replay, String prefix) {
        String scenarioName = Lang.getText(ZetFormatter.scenarioNameKey(stageCode));
        String stageName = Lang.getText(ZetFormatter.stageNameKey(stageCode, stageNumber));
        String result;
        if (replay) {
            result = Lang.getText("L_REPLAY");
        } else {
            result = Lang.getText(stageCleared ? "L_VICTORY" : "L_DEFEAT");
        }
        // With no prefix and score 120, the title becomes "[<victory text> - 120]", then a new
        // line with "<scenario> - <stage>".
        if (score >= 0) {
            labelTitle.setText(prefix + "[" + result + " - " + score + "]" + "\n" + scenarioName + " - " + stageName);
        } else {
            labelTitle.setText(prefix + "[" + result + "]" + "\n" + scenarioName + " - " + stageName);
        }
        add(labelTitle).row();

        layoutDataPane();
        add(paneData).padTop(ts / 2).row();

        // Cleared because show() can run again; the widgets persist between runs.
        paneButton.clear();
        paneButton.add(buttonMainMenu)
                .size(ts * 4, ts / 3 * 2);
        // Online games offer only Main Menu. Offline, a cleared stage that is not a replay adds
        // Continue unless it is the last stage, and an uncleared one that is not a replay adds
        // Retry. Replays get only Main Menu.
        if (!owner.isOnline()) {
            if (stageCleared && !replay) {
                if (stageNumber < registry().scenarioGet(stageCode).stages.length - 1) {
                    paneButton.add(buttonContinue)
                            .size(ts * 4, ts / 3 * 2).padLeft(ts / 4);
                }
            } else if (!replay) {
                paneButton.add(buttonRetry)
                        .size(ts * 4, ts / 3 * 2).padLeft(ts / 4);
            }
        }
        paneButton.pack();
        add(paneButton).padTop(ts / 4);
    }

    private void layoutDataPane() {
        paneData.clear();
        // The header row starts with a blank cell over the commander column, then the income, kill
        // and loss icons.
        paneData.add("").width(GuiGlobalConst.Sizes.lcw());
        paneData.add(iconIncome).width(ts * 5 / 2);
        paneData.add(iconKill).width(ts * 5 / 2);
        paneData.add(iconLose).width(ts * 5 / 2).row();
        for (int index = 0; index < EngineGlobalConst.MAX_TEAMS; index++) {
            boolean team_activated = zet().system.checkTeamActivated(index);
            ZetUnit commander = getCommander(index);
            // With no commander on the map, a sample commander-type unit for the team is made so
            // that every row still has an icon.
            if (commander == null) {
                commander = zet().system.createSampleUnit(zet().system.game.rule.indexCommander, index);
            }
            // Prepares the unit for display: total hit points, status cleared, then reset.
            // Inactive teams get standby set.
            commander.hitPoint = zet().system.getUnitTotalHitPoint(commander);
            zet().system.setUnitStatus(commander, ZetUnitStatus.NONE, 0, true);
            zet().system.resetUnit(commander);
            commander.standby = !team_activated;
            iconsTeam[index].setUnit(commander);
            paneData.add(iconsTeam[index]).size(ts * 32 / 24, ts * 33 / 24);
            // Active teams show income, kills and losses from the game's per-team arrays. Inactive
            // teams show "-" in all three columns. Both branches end the row.
            if (team_activated) {
                int income = zet().system.game.teamIncomes[index];
                labelsIncome[index].setText(String.valueOf(income));
                paneData.add(labelsIncome[index]).width(ts * 5 / 2);
                int kill = zet().system.game.teamKills[index];
                labelsKill[index].setText(String.valueOf(kill));
                paneData.add(labelsKill[index]).width(ts * 5 / 2);
                int lose = zet().system.game.teamLoses[index];
                labelsLose[index].setText(String.valueOf(lose));
                paneData.add(labelsLose[index]).width(ts * 5 / 2).row();
            } else {
                paneData.add(getNoneLabel()).width(ts * 5 / 2);
                paneData.add(getNoneLabel()).width(ts * 5 / 2);
                paneData.add(getNoneLabel()).width(ts * 5 / 2).row();
            }
        }
        paneData.pack();
    }

    private void layoutSkirmish(boolean replay, String prefix) {
        // A replay title drops the prefix. Otherwise the prefix comes before the skirmish summary
        // text.
        labelTitle.setText(replay ? Lang.getText("L_REPLAY") : prefix + Lang.getText("L_SKIRMISH_SUMMARY"));
        add(labelTitle).row();

        layoutDataPane();
        add(paneData).padTop(ts / 2).row();

        paneButton.clear();
        paneButton.add(buttonMainMenu)
                .size(ts * 4, ts / 3 * 2);
        if (!replay) {
            paneButton.add(buttonPlayAgain)
                    .size(ts * 4, ts / 3 * 2).padLeft(ts / 4);
        }
        paneButton.pack();
        paneButton.pack();
        add(paneButton).padTop(ts / 4);
    }

    private void onPlayAgain() {
        // Online games go to the multiplayer home screen. Offline, a negative stage number opens
        // skirmish setup; otherwise campaign setup opens.
        if (owner.isOnline()) {
            context.gotoMultiplayerHomeScreen();
        } else if (zet().system.getStageNumber() < 0) {
            owner.showSkirmishCreate(null, null, null);
        } else {
            owner.showCampaignCreate(null, null, null);
        }
    }

    @Override
    protected void show() {
        stageCode = zet().system.getStageCode();
        stageNumber = zet().system.getStageNumber();
        // Short-circuit: checkStageCleared is called only for campaign stages, and a skirmish is
        // never counted as cleared.
        boolean stageCleared = stageNumber >= 0 && zet().system.checkStageCleared();
        // True when a save name is recorded in "#SFN". It adds the "[SL]" tag and blocks the score
        // and the walkthrough upload.
        boolean suspended = zet().system.game.variables.getString("#SFN", null) != null;
        boolean replay = zet().isReplay();
        String prefix = suspended ? "[SL]" : "";
        // Example: a value of 30 appends "[DR - 30%]". Together with a suspended game, the prefix
        // is "[SL][DR - 30%]" followed by a new line.
        if (zet().system.game.rule.reductionRobotDamage > 0) {
            prefix += "[DR - " + zet().system.game.rule.reductionRobotDamage + "%" + "]";
        }
        if (prefix.length() > 0) {
            prefix += "\n";
        }
        // Removes every cell from the previous show before laying out again.
        clear();
        if (zet().system.getStageNumber() < 0) {
            score = -1;
            layoutSkirmish(replay, prefix);
        } else {
            // A score is computed only for a cleared stage that is not suspended; otherwise it is
            // -1.
            score = !suspended && stageCleared ? WalkthroughUtil.getScore(zet()) : -1;
            if (stageCleared) {
                if (!replay) {
                    // Replays do not advance scenario progress.
                    preferences().increaseScenarioProgress(stageCode, stageNumber);
                }
                // The walkthrough is saved only when logged in, not suspended, offline and with
                // the recorder enabled. A failure is only printed, and the dialog still opens.
                if (preferences().isLoggedIn() && !suspended && !owner.isOnline() && zet().app.recorder.enabled) {
                    try {
                        files().saveWalkthrough(stageCode, stageNumber, score, zet().system.game.turn);
                    } catch (ZetSharedException e) {
                        context.printException(e);
                    }
                }
            }
            layoutCampaign(stageCleared, replay, prefix);
        }
        pack();
    }

    @Override
    public void update() {
        // The dialog is left only through its own buttons, so both of the owner's dialog buttons
        // are hidden.
        owner.setDialogCancelButtonVisible(false);
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void confirm() {
        // do nothing
    }

    @Override
    protected void cancel() {
        // do nothing
    }
}
