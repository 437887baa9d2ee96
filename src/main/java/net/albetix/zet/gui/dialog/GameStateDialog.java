/*
 * Shows a per-team summary panel for the game screen: one row per team slot with a commander icon,
 * a name label and a gold amount, plus Leave and Players buttons when the owner screen is online.
 * The constructor builds every row's widgets once into arrays indexed by team. Each show() refills
 * their text from the current game state and re-adds the same prebuilt content table. Name text
 * comes from the updater's network assignments when it holds them, otherwise from the game's local
 * team types.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.widget.UnitCircleButton;
import net.albetix.zet.shared.network.PlayerAssign;

public class GameStateDialog extends ZetDialog<GameScreen> {

    private static final String NAME_FORMAT = "(%d) %s";

    /**
     * Parallel arrays indexed by team slot, 0 to MAX_TEAMS - 1; show() updates each entry in place
     * rather than creating new widgets.
     */
    private final UnitCircleButton[] iconsCommander;
    private final Label[] labelsPlayerName;
    private final Label[] labelsGold;

    private final Table content;
    private final TextButton buttonLeave, buttonPlayers;

    public GameStateDialog(GameScreen screen) {
        super(screen);

        this.iconsCommander = new UnitCircleButton[EngineGlobalConst.MAX_TEAMS];
        this.labelsPlayerName = new Label[EngineGlobalConst.MAX_TEAMS];
        this.labelsGold = new Label[EngineGlobalConst.MAX_TEAMS];

        this.pad(ts / 4f);

        // Every row's icon is a sample unit built from the rule's commander index for that team
        // index, so all slots show the same unit type.
        int indexCommander = zet().system.game.rule.indexCommander;

        this.content = new Table(getSkin());
        for (int index = 0; index < EngineGlobalConst.MAX_TEAMS; index++) {
            ZetUnit commander = zet().system.createSampleUnit(indexCommander, index);
            iconsCommander[index] = new UnitCircleButton(context, commander);
            // The icon is display only; touch input is disabled so it never reacts to clicks.
            iconsCommander[index].setTouchable(Touchable.disabled);
            // The icon cell is 32/24 by 33/24 of ts (32 by 33 when ts is 24), and only rows after
            // the first get ts/8 of top padding.
            content.add(iconsCommander[index]).size(ts * 32f / 24f, ts * 33f / 24f).padTop(index == 0 ? 0 : ts / 8f);

            labelsPlayerName[index] = new Label("", getSkin());
            labelsPlayerName[index].setAlignment(Align.center);
            content.add(labelsPlayerName[index]).width(ts * 5);

            content.add(new Image(assets().iconsGeneralInfo[1])).size(ts * 11f / 24f, ts * 11f / 24f).padRight(ts / 8f);
            labelsGold[index] = new Label("", getSkin());
            labelsGold[index].setAlignment(Align.center);
            // Each row has four cells (icon, name, gold image, gold amount), and row() ends it
            // after the last one.
            content.add(labelsGold[index]).width(ts + ts / 2f).row();
        }
        content.pack();

        buttonLeave = new TextButton(Lang.getText("L_LEAVE"), getSkin());
        buttonLeave.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.onLeave();
            }
        });

        buttonPlayers = new TextButton(Lang.getText("L_PLAYERS"), getSkin());
        buttonPlayers.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showPlayersDialog();
            }
        });
    }

    @Override
    public void update() {
        // Hides the owner's confirm button, because confirm() here does nothing for it to trigger.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    public void show() {
        // clear() drops every cell, including the button row added by an earlier show(); without
        // it each opening would stack another copy of the content and buttons.
        clear();
        add(content).row();

        String playerName;
        int alliance, type;
        for (int pindex = 0; pindex < EngineGlobalConst.MAX_TEAMS; pindex++) {
            if (zet().system.checkTeamDestroyed(pindex)) {
                // A destroyed team keeps its row but shows dashes for name and gold, and its
                // sample commander is flagged standby; live teams have the flag reset, so each row
                // reflects only the latest call.
                iconsCommander[pindex].getUnit().standby = true;
                playerName = "-";
                labelsPlayerName[pindex].setText(playerName);
                labelsGold[pindex].setText("-");
            } else {
                iconsCommander[pindex].getUnit().standby = false;
                alliance = zet().system.game.teamAlliances[pindex];
                // With assignments, type 1 shows the assigned username, type 2 the robot text, and
                // anything else a dash. Every name is prefixed by the team's alliance number, e.g.
                // alliance 2 with username name gives "(2) name".
                if (owner.updater.assignments != null) {
                    PlayerAssign assign = owner.updater.assignments[pindex];
                    type = assign.type;
                    switch (type) {
                        case 1 -> {
                            playerName = String.format(NAME_FORMAT, alliance, assign.username);
                            labelsPlayerName[pindex].setText(playerName);
                        }
                        case 2 -> {
                            playerName = String.format(NAME_FORMAT, alliance, Lang.getText("L_PLAYER_ROBOT"));
                            labelsPlayerName[pindex].setText(playerName);
                        }
                        default -> {
                            playerName = String.format(NAME_FORMAT, alliance, "-");
                            labelsPlayerName[pindex].setText(playerName);
                        }
                    }
                } else {
                    // Without assignments, the local team type decides the name: human and robot
                    // get their translated labels, any other type a dash.
                    type = zet().system.game.teamTypes[pindex];
                    switch (type) {
                        case EngineGlobalConst.PLAYER_HUMAN -> {
                            playerName = String.format(NAME_FORMAT, alliance, Lang.getText("L_PLAYER"));
                            labelsPlayerName[pindex].setText(playerName);
                        }
                        case EngineGlobalConst.PLAYER_ROBOT -> {
                            playerName = String.format(NAME_FORMAT, alliance, Lang.getText("L_PLAYER_ROBOT"));
                            labelsPlayerName[pindex].setText(playerName);
                        }
                        default -> {
                            playerName = String.format(NAME_FORMAT, alliance, "-");
                            labelsPlayerName[pindex].setText(playerName);
                        }
                    }
                }
                labelsGold[pindex].setText(Integer.toString(zet().system.game.teamGolds[pindex]));
            }
        }
        // Leave and Players only appear online; a fresh button table is built on each show because
        // clear() removed the previous one.
        if (owner.isOnline()) {
            Table buttons = new Table();
            buttons.add(buttonLeave).size(ts * 3, ts / 3f * 2).padRight(ts / 4f);
            buttons.add(buttonPlayers).size(ts * 3, ts / 3f * 2);
            buttons.pack();
            add(buttons).padTop(ts / 8f);
        }

        // pack() resizes the dialog to the rebuilt content, whose height depends on whether the
        // button row was added.
        pack();
    }

    /**
     * Both cancel and confirm are empty; this dialog only reports state.
     */
    @Override
    protected void cancel() {
        // do nothing
    }

    @Override
    protected void confirm() {
        // do nothing
    }

}
