/*
 * Collects the data for saving the edited map: a name, an optional recommended starting gold, and
 * a player type and alliance for each team. It writes these into the editor and saves the
 * resulting map prototype to a user file. Show loads the editor's current settings into the
 * widgets and represents each team with a commander unit button whose standby flag marks the team
 * as disabled. Confirm checks the name and the number of teams, pushes the widget values to the
 * editor, builds the prototype and writes it, asking first if the file already exists. Because the
 * dialog does not close on confirm, a rejected name, too few teams or a failed write leaves it
 * open.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import java.util.regex.Matcher;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.util.UnitIndices;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MapEditorScreen;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.preset.Alliance;
import net.albetix.zet.gui.util.preset.PlayerType;
import net.albetix.zet.gui.widget.CheckBox;
import net.albetix.zet.gui.widget.NumberSpinner;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.gui.widget.UnitCircleButton;
import net.albetix.zet.shared.SharedGlobalConst;
import net.albetix.zet.shared.util.MapUtil;

public class MapEditorSaveDialog extends ZetDialog<MapEditorScreen> {

    private final TextField inputMapName;
    private final CheckBox cbRecommendedGold;
    private final NumberSpinner spinnerRecommendedGold;
    private final CheckBox cbPlayer;
    private final CheckBox cbAlliance;
    private final UnitCircleButton[] buttonsTeam;
    private final Spinner<PlayerType>[] spinnersPlayer;
    private final Spinner<Alliance>[] spinnersAlliance;

    public MapEditorSaveDialog(MapEditorScreen screen) {
        super(screen);
        closingOnConfirm = false;
        pad(ts / 4.0F);

        // Width of 7.5 tiles for the two spinner columns and their half-tile gaps, plus 32/24 of a
        // tile for the team column, which is exactly the width of a players table row; the other
        // rows are sized from it so all three tables line up.
        float dialogContentWidth = ts * 7.0F + ts / 2.0F + ts * 32.0F / 24.0F;

        Table tableMapName = new Table();
        Label labelMapName = new Label(Lang.getText("L_MAP_NAME"), getSkin());
        labelMapName.setAlignment(Align.center);
        labelMapName.setWrap(true);
        tableMapName.add(labelMapName).width(ts * 3);
        inputMapName = new TextField("", getSkin());
        // The name is capped at 20 characters; the file name later adds a team count prefix and
        // the .aem suffix.
        inputMapName.setMaxLength(20);
        inputMapName.setAlignment(Align.center);
        // The input field takes the rest of the content width after the 3-tile label.
        tableMapName.add(inputMapName).size(dialogContentWidth - ts * 3, (ts / 3.0F) * 2);
        tableMapName.pack();
        add(tableMapName).row();

        Table tableRecommendedGold = new Table();
        cbRecommendedGold = new CheckBox(context, Lang.getText("L_SET_START_GOLD"));
        cbRecommendedGold.setWrap(true);
        // The checkbox width, its quarter-tile left pad and the 4-tile spinner together fill the
        // content width.
        tableRecommendedGold.add(cbRecommendedGold).width(dialogContentWidth - ts * 4 - ts / 4.0F).padLeft(ts / 4.0F);
        spinnerRecommendedGold = new NumberSpinner(context, 0, 2000, 50);
        tableRecommendedGold.add(spinnerRecommendedGold).width(ts * 4);
        tableRecommendedGold.pack();
        add(tableRecommendedGold).padTop(ts / 8.0F).row();

        Table tablePlayers = new Table();
        Label labelTeam = new Label(Lang.getText("L_TEAM"), getSkin());
        labelTeam.setAlignment(Align.center);
        tablePlayers.add(labelTeam).width(ts * 32.0F / 24.0F);
        cbPlayer = new CheckBox(context, Lang.getText("L_EDITOR_SET_PLAYER"));
        cbPlayer.setWrap(true);
        tablePlayers.add(cbPlayer).width(ts * 3 + ts / 2.0F).padLeft(ts / 2.0F);
        cbAlliance = new CheckBox(context, Lang.getText("L_EDITOR_SET_ALLIANCE"));
        cbAlliance.setWrap(true);
        tablePlayers.add(cbAlliance).width(ts * 3).padLeft(ts / 2.0F).row();
        buttonsTeam = new UnitCircleButton[EngineGlobalConst.MAX_TEAMS];
        spinnersPlayer = new Spinner[EngineGlobalConst.MAX_TEAMS];
        spinnersAlliance = new Spinner[EngineGlobalConst.MAX_TEAMS];
        // The order here defines the spinner indices used in show: 0 for none, 1 for human, 2 for
        // robot.
        PlayerType[] playerTypes = new PlayerType[]{
                new PlayerType(EngineGlobalConst.PLAYER_NONE, true),
                new PlayerType(EngineGlobalConst.PLAYER_HUMAN, true),
                new PlayerType(EngineGlobalConst.PLAYER_ROBOT, true)
        };
        Alliance[] alliances = Alliance.get();
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            // Each team row shows a commander unit of team i; its standby flag later records
            // whether that team is disabled in the editor.
            ZetUnit team = context.zet.system.createUnit(UnitIndices.COMMANDER, i, 0);
            buttonsTeam[i] = new UnitCircleButton(context, team);
            // Touch is off at construction; show turns it on only in admin mode.
            buttonsTeam[i].setTouchable(Touchable.disabled);
            tablePlayers.add(buttonsTeam[i]).size(ts * 32.0F / 24.0F, ts * 33.0F / 24.0F);

            spinnersPlayer[i] = new Spinner(context);
            spinnersPlayer[i].setItems(playerTypes);
            tablePlayers.add(spinnersPlayer[i]).width(ts * 3 + ts / 2.0F).padLeft(ts / 2.0F);
            spinnersAlliance[i] = new Spinner(context);
            spinnersAlliance[i].setItems(alliances);
            tablePlayers.add(spinnersAlliance[i]).width(ts * 3).padLeft(ts / 2.0F).row();
        }
        tablePlayers.pack();
        add(tablePlayers).padTop(ts / 8.0F).row();

        pack();
    }

    /**
     * Counts teams whose commander is not on standby, i.e. the teams show found enabled in the
     * editor.
     */
    private int countAvailableTeams() {
        int count = 0;
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            if (!buttonsTeam[i].getUnit().standby) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void confirm() {
        String mapNameRaw = inputMapName.getText().trim();

        // The name pattern is enforced only when the editor has no author; an authored map skips
        // the check, and its name field cannot be edited.
        if (owner.getEditor().getAuthor() == null && !SharedGlobalConst.PATTERN_MAP_NAME_RAW.matcher(mapNameRaw).matches()) {
            owner.showNotification(false,
                    Lang.getText("M_INFO_INVALID_MAP_NAME"),
                    Lang.getText("M_HINT_MAP_NAME_FORMAT"));
        } else {
            // At least two enabled teams are required, unless in admin mode.
            if (context.isAdminMode() || countAvailableTeams() >= 2) {
                if (cbRecommendedGold.isChecked()) {
                    owner.getEditor().setRecommendedGold(spinnerRecommendedGold.getSelectedItem());
                } else {
                    // -1 means no recommended gold; show reads any negative value back as an
                    // unchecked gold box.
                    owner.getEditor().setRecommendedGold(-1);
                }
                for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
                    // With the player box unchecked, every team gets player type 0; with the
                    // alliance box unchecked, every team gets alliance -1.
                    if (cbPlayer.isChecked()) {
                        int playerType = spinnersPlayer[i].getSelectedItem().type;
                        owner.getEditor().setPlayer(i, playerType);
                    } else {
                        owner.getEditor().setPlayer(i, 0);
                    }
                    if (cbAlliance.isChecked()) {
                        int alliance = spinnersAlliance[i].getSelectedItem().getAlliance();
                        owner.getEditor().setAlliance(i, alliance);
                    } else {
                        owner.getEditor().setAlliance(i, -1);
                    }
                }
                // The prototype is built only after all settings above are written to the editor,
                // so it includes them.
                final ZetMapPrototype prototype = owner.getEditor().createMapPrototype();
                // Authored maps are saved under the download directory, the user's own maps under
                // the map directory.
                String root_dir = (owner.getEditor().getAuthor() == null) ? GuiGlobalConst.DIR_MAP : GuiGlobalConst.DIR_DOWNLOAD;
                // Example: a prototype with 4 teams and the name Valley gives the file name "(4)
                // Valley.aem".
                final FileHandle mapFile = files().getUserFile(root_dir + getFilename(prototype, mapNameRaw));
                // Only an existing regular file needs confirmation, and the save runs only from
                // the confirm callback; prototype and mapFile are final so the callback can use
                // them.
                if (mapFile.exists() && !mapFile.isDirectory()) {
                    String[] messages = new String[]{Lang.getText("M_CONFIRM_OVERWRITE", mapFile.name())};
                    owner.showConfirm(messages).setConfirmAction(new Callback() {
                        @Override
                        public void call() {
                            doSave(prototype, mapFile);
                        }
                    });
                } else {
                    doSave(prototype, mapFile);
                }
            } else {
                owner.showNotification(false, Lang.getText("M_INFO_AT_LEAST_TWO_TEAMS"));
            }
        }
    }

    private void doSave(ZetMapPrototype prototype, FileHandle mapFile) {
        try {
            // write(false) opens the file to overwrite it rather than append.
            MapUtil.write(mapFile.write(false), prototype);
            // The dialog closes, and the screen takes the new file, only after the write has
            // returned without an exception.
            owner.closeCurrentDialog();
            owner.setMapFile(mapFile);
            owner.showNotification(false, Lang.getText("M_INFO_SAVED"));
        } catch (Exception e) {
            context.printException(e);
            owner.showError(e);
        }
    }

    private String getFilename(ZetMapPrototype prototype, String mapNameRaw) {
        return "(" + prototype.teams.length + ") "
                + mapNameRaw + ".aem";
    }

    @Override
    protected void cancel() {
    }

    @Override
    public void show() {
        // Teams are initialized in the editor before the isTeamEnabled, getPlayer and getAlliance
        // reads below.
        owner.getEditor().initializeTeams();
        FileHandle mapFile = owner.getMapFile();
        String formattedFilename = (mapFile == null) ? "" : mapFile.name();
        Matcher matcher = GuiGlobalConst.PATTERN_MAP_NAME_FORMATTED.matcher(formattedFilename);
        // If the file name matches the formatted pattern, group 2 gives the bare map name;
        // otherwise the whole file name is used.
        String mapName = matcher.matches() ? matcher.group(2) : formattedFilename;
        // Having no file, or an autosave file, starts the field empty.
        inputMapName.setText((mapFile == null || mapFile.name().startsWith("autosave")) ? "" : mapName);
        // The name is editable only for maps without an author, matching the check in confirm.
        inputMapName.setTouchable((owner.getEditor().getAuthor() == null) ? Touchable.enabled : Touchable.disabled);

        cbRecommendedGold.setChecked(owner.getEditor().getRecommendedGold() >= 0);
        spinnerRecommendedGold.select(owner.getEditor().getRecommendedGold());
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            buttonsTeam[i].setTouchable(context.isAdminMode() ? Touchable.enabled : Touchable.disabled);
            buttonsTeam[i].getUnit().standby = !owner.getEditor().isTeamEnabled(i);
            int playerType = owner.getEditor().getPlayer(i);
            // The stored player type is mapped onto the spinner index from playerTypes; a human or
            // robot type on any team ticks the player box.
            switch (playerType) {
                case EngineGlobalConst.PLAYER_NONE -> spinnersPlayer[i].setSelectedIndex(0);
                case EngineGlobalConst.PLAYER_HUMAN -> {
                    spinnersPlayer[i].setSelectedIndex(1);
                    cbPlayer.setChecked(true);
                }
                case EngineGlobalConst.PLAYER_ROBOT -> {
                    spinnersPlayer[i].setSelectedIndex(2);
                    cbPlayer.setChecked(true);
                }
            }
            int alliance = owner.getEditor().getAlliance(i);
            // Alliances 1 through 6 select the spinner index of the same number and tick the
            // alliance box; any other value, including the -1 stored when unset, selects index 0.
            if (alliance > 0 && alliance <= 6) {
                spinnersAlliance[i].setSelectedIndex(alliance);
                cbAlliance.setChecked(true);
            } else {
                spinnersAlliance[i].setSelectedIndex(0);
            }
        }
    }

    @Override
    public void update() {
    }

}
