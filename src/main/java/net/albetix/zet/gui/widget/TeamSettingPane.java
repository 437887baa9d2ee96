/*
 * Shows, for each team a map prototype includes, a row with the team's commander icon, a
 * player-type spinner and an alliance spinner. It also reports the user's edits through a
 * Listener. The constructor builds every team's widgets once. update(map) then clears the rows and
 * re-adds only the teams listed in map.teams, and it loads each row's values from the map. The
 * getters read the spinners back, but only for teams in the current map; every other team gets a
 * default value.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.util.UnitIndices;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.preset.PlayerType;

import static net.albetix.zet.engine.util.ZetUtility.arrayContains;
import static net.albetix.zet.engine.util.ZetUtility.arrayGet;
import static net.albetix.zet.gui.ZetApplication.ts;

public class TeamSettingPane extends Table {

    /**
     * Holds the per-team rows; update clears it and refills it, adding three cells and a row break
     * for each team in the map.
     */
    private final Table data_pane;
    /**
     * The three arrays are indexed by team number from 0 to MAX_TEAMS-1. Their widgets are made
     * once and re-added on each update, so a widget object outlives any single map.
     */
    private final UnitCircleButton button_teams[];
    private final Spinner<PlayerType> spinner_players[];
    private final NumberSpinner spinner_alliances[];

    /**
     * Stays null until update is called, and update may set it back to null; while it is null,
     * getAlliance and getPlayerType return their defaults for every team.
     */
    private ZetMapPrototype map;

    private Listener listener;

    public TeamSettingPane(ZetApplication context) {
        top();
        Table header_pane = new Table(context.assets.skin);
        Label label_team = new Label(Lang.getText("L_TEAM"), context.assets.skin);
        label_team.setAlignment(Align.center);
        header_pane.add(label_team).width(ts * 32f / 24);

        Label label_player = new Label(Lang.getText("L_PLAYER_TYPE"), context.assets.skin);
        label_player.setAlignment(Align.center);
        header_pane.add(label_player).width(ts * 4f).padLeft(ts / 2f);

        Label label_alliance = new Label(Lang.getText("L_ALLIANCE"), context.assets.skin);
        label_alliance.setAlignment(Align.center);
        header_pane.add(label_alliance).width(ts * 3f).padLeft(ts / 2f);
        header_pane.pack();
        add(header_pane).padBottom(ts / 8f).row();

        data_pane = new Table(getSkin()).top();
        // The width adds the button column (ts*32/24) to 4ts + ts/2 + 3ts + ts/2 = 8ts, which
        // matches the spinner widths and left pads set in update and in the header above.
        add(data_pane).width(ts * 8f + ts * 32f / 24);

        button_teams = new UnitCircleButton[EngineGlobalConst.MAX_TEAMS];
        spinner_players = new Spinner[EngineGlobalConst.MAX_TEAMS];
        spinner_alliances = new NumberSpinner[EngineGlobalConst.MAX_TEAMS];
        // The order here fixes the spinner indices that update selects: 0 for none, 1 for human, 2
        // for robot. All team spinners share this one array.
        PlayerType[] types = new PlayerType[]{
                new PlayerType(EngineGlobalConst.PLAYER_NONE, false),
                new PlayerType(EngineGlobalConst.PLAYER_HUMAN, false),
                new PlayerType(EngineGlobalConst.PLAYER_ROBOT, false)
        };
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            final int team = i;
            // Makes a commander unit for team i only so the button can draw that team's look.
            // Touch is disabled, so the button is display-only.
            ZetUnit unit = context.zet.system.createUnit(UnitIndices.COMMANDER, i, 0);
            button_teams[i] = new UnitCircleButton(context, unit);
            button_teams[i].setTouchable(Touchable.disabled);

            spinner_players[i] = new Spinner<>(context);
            spinner_players[i].setItems(types);
            spinner_players[i].setListener(new IndexedSpinnerListener<PlayerType>(team) {
                @Override
                public void onValueChanged(PlayerType value) {
                    firePlayerChangeEvent(getIndex(), value.type);
                }
            });
            // The spinner is made once per team with 1 and 6. update later selects either the
            // map's alliance or team + 1.
            spinner_alliances[i] = new NumberSpinner(context, 1, 6);
            spinner_alliances[i].setListener(new IndexedSpinnerListener<Integer>(i) {
                @Override
                public void onValueChanged(Integer value) {
                    fireAllianceChangeEvent(getIndex(), value);
                }
            });
        }
    }

    /**
     * A team the current map lists gets its spinner's value. Any other team, or any team while map
     * is null, gets team + 1, which is also the default that update selects. For example, team 2
     * gives 3.
     */
    public int getAlliance(int team) {
        if (map != null && arrayContains(map.teams, team)) {
            return spinner_alliances[team].getSelectedItem().intValue();
        }
        return team + 1;
    }

    /**
     * A team that is absent from the map, or any team while map is null, reports PLAYER_NONE
     * whatever its spinner last held.
     */
    public int getPlayerType(int team) {
        if (map != null && arrayContains(map.teams, team)) {
            return spinner_players[team].getSelectedItem().type;
        }
        return EngineGlobalConst.PLAYER_NONE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void update(ZetMapPrototype map) {
        this.map = map;
        data_pane.clear();
        if (map != null) {
            for (int team = 0; team < EngineGlobalConst.MAX_TEAMS; team++) {
                if (arrayContains(map.teams, team)) {
                    data_pane.add(button_teams[team]).size(ts * 32f / 24, ts * 33f / 24);
                    data_pane.add(spinner_players[team]).width(ts * 4f).padLeft(ts / 2f);
                    // Passes 0 as the fallback. Any value other than PLAYER_HUMAN or PLAYER_ROBOT
                    // lands in the default branch and selects index 0.
                    int player_type = arrayGet(map.players, team, 0);
                    switch (player_type) {
                        case EngineGlobalConst.PLAYER_HUMAN:
                            spinner_players[team].setSelectedIndex(1);
                            break;
                        case EngineGlobalConst.PLAYER_ROBOT:
                            spinner_players[team].setSelectedIndex(2);
                            break;
                        default:
                            spinner_players[team].setSelectedIndex(0);
                    }
                    // The spinner stays editable only when the map's player type equals
                    // PLAYER_NONE. A map that fixes a team as human or robot locks it.
                    spinner_players[team].setEnabled(player_type == EngineGlobalConst.PLAYER_NONE);

                    data_pane.add(spinner_alliances[team]).width(ts * 3f).padLeft(ts / 2f).row();
                    // Passes -1 as the fallback; a negative result means the map sets no alliance
                    // for this team.
                    int alliance = arrayGet(map.alliances, team, -1);
                    if (alliance < 0) {
                        // With no alliance given, each team starts in its own alliance (team + 1),
                        // and the spinner is left editable; a fixed alliance from the map is shown
                        // and locked.
                        spinner_alliances[team].select(team + 1);
                    } else {
                        spinner_alliances[team].select(alliance);
                    }
                    spinner_alliances[team].setEnabled(alliance < 0);
                }
            }
        }
        // Packs again so the pane's size follows the number of rows just added, which can be zero
        // when map is null.
        pack();
    }

    /**
     * Both fire methods drop the event when no listener is set.
     */
    private void fireAllianceChangeEvent(int team, int alliance) {
        if (listener != null) {
            listener.onAllianceChanged(team, alliance);
        }
    }

    private void firePlayerChangeEvent(int team, int player) {
        if (listener != null) {
            listener.onPlayerChanged(team, player);
        }
    }

    public static interface Listener {

        public void onAllianceChanged(int team, int alliance);

        public void onPlayerChanged(int team, int type);

    }

}
