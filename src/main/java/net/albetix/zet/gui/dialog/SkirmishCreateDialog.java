/*
 * Collects the setup for a skirmish game (a verified map, per-team player types and alliances,
 * start gold, unit cap, level cap and mode) and then either launches it locally or registers it
 * with the server as an online game. Map picks come back from the map manager through the
 * receiver. They are loaded according to their selection type and verified, and then they drive
 * the team pane and the default start gold. Every team-pane change and every map change calls
 * update, which shows the confirm button only once the game can be started. SkirmishSettingsDialog
 * writes startGold, occupancyCap, rule.capLevel and selectedMode straight into this dialog's
 * package-private fields, and confirm copies them into a fresh configuration.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Arrays;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.ZetCoreException;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.CompatibleMapReader;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.Receiver;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.TabbedPane;
import net.albetix.zet.gui.widget.TeamSettingPane;
import net.albetix.zet.shared.mod.SkirmishMode;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.util.MapUtil;

public class SkirmishCreateDialog extends ZetDialog<ZetScreen> {

    /**
     * Id of the only tab; show selects it by this id, so it must match the id given in
     * GameSettingTab's constructor.
     */
    private static final int TAB_GAME_SETTING = 1;

    /**
     * Last selection that produced a loaded map; it is sent to the server for online games after
     * being trimmed in fixMapSelectionForOnline.
     */
    MapSelection mapSelection;
    ZetMapPrototype map;
    ZetRule rule;
    /**
     * Unit cap copied into every team on confirm; starts at 30 and is changed by the settings
     * dialog.
     */
    int occupancyCap;
    /**
     * Reset from the map each time a map is set, then editable in the settings dialog.
     */
    int startGold;

    /**
     * A non-null value makes confirm create an online game, and gameName and gameTimeout are sent
     * along with it.
     */
    public GameType gameType;
    public String gameName;
    public GameTimeout gameTimeout;

    /**
     * Reused by update to count distinct positive alliances, and cleared on each call.
     */
    private final ObjectSet<Integer> alliancesCache = new ObjectSet<>(6);

    /**
     * Height of the team setting scroll pane; it is also a term in the tabbed pane height, so it
     * must be computed before that height.
     */
    private final float tph;
    private final TabbedPane container;
    private final TeamSettingPane teamSettingPane;
    private final ScrollPane spTeamSetting;
    private final TextButton buttonPreview;
    private final TextButton buttonSelectMap;
    private final TextButton buttonSettings;

    private final SkirmishSettingsDialog dialogSettings;
    SkirmishMode selectedMode;

    public SkirmishCreateDialog(ZetScreen screen) {
        super(screen);
        this.rule = new ZetRule();
        this.occupancyCap = 30;
        this.backgroundVisible = false;
        this.closingOnConfirm = false;

        tph = assets().fontRegular.getCapHeight() + ts / 8f + GuiGlobalConst.Sizes.lch() * 6;
        float width = ts * 8 + ts / 2f + ts * 32 / 24f;
        // The height stacks the top padding, the team pane, a gap and a button row two thirds of
        // ts high.
        float height = ts / 2f + tph + ts / 8f + ts / 3f * 2;
        container = new TabbedPane(context, width, height);
        add(container).size(container.getWidth(), container.getHeight());

        teamSettingPane = new TeamSettingPane(context);
        teamSettingPane.setListener(new TeamSettingPane.Listener() {
            @Override
            public void onAllianceChanged(int team, int alliance) {
                update();
            }

            @Override
            public void onPlayerChanged(int team, int type) {
                update();
            }
        });
        spTeamSetting = new ScrollPane(teamSettingPane);
        // Scrolls vertically only, so the team list keeps the pane's width.
        spTeamSetting.setScrollingDisabled(true, false);

        buttonPreview = new TextButton(Lang.getText("L_PREVIEW"), skin());
        buttonPreview.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showMapPreview(map, Lang.getText("L_PREVIEW"));
            }
        });

        buttonSelectMap = new TextButton(Lang.getText("L_SELECT_MAP"), skin());
        buttonSelectMap.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The receiver routes the chosen map back into onMapSelected.
                owner.showMapManager(receiver);
            }
        });

        buttonSettings = new TextButton(Lang.getText("L_SETTINGS"), skin());
        buttonSettings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // dialogSettings is assigned at the end of the constructor, and it is only read
                // when a click arrives.
                owner.showDialog(dialogSettings);
            }
        });

        container.addTab(new GameSettingTab());

        // Modes without a name get a localized name built from their code.
        SkirmishMode[] skirmishModes = registry().skirmishList();
        for (SkirmishMode mode : skirmishModes) {
            if (mode.name == null) {
                mode.name = Lang.getText(ZetFormatter.skirmishModeNameKey(mode.code));
            }
        }
        // The first mode is the default, so the registry must return at least one mode.
        selectedMode = skirmishModes[0];
        dialogSettings = new SkirmishSettingsDialog(screen, this, skirmishModes);
    }

    /**
     * For ID selections, keeps only the text before the first dash when that dash is past index 0:
     * "abc-2" becomes "abc", while "-x" and "abc" stay unchanged. The selection object is edited
     * in place.
     */
    private void fixMapSelectionForOnline(MapSelection mapSelection) {
        if (mapSelection.type == MapSelection.Type.ID) {
            int separatorIndex = mapSelection.value.indexOf('-');
            if (separatorIndex > 0) {
                mapSelection.value = mapSelection.value.substring(0, separatorIndex);
            }
        }
    }

    /**
     * Online or offline is decided only by whether a game type was assigned.
     */
    private boolean isOnline() {
        return gameType != null;
    }

    private final Receiver<MapSelection> receiver = new Receiver<MapSelection>() {
        @Override
        public void receive(MapSelection mapSelection) {
            onMapSelected(mapSelection);
        }
    };

    /**
     * The selection is stored because an online game sends it instead of the map. Every load
     * failure shows the same notification and keeps the previous map and its selection.
     */
    private void onMapSelected(MapSelection mapSelection) {
        // Success is detected by comparing the map before and after, because each branch ends in
        // onMapSelected(ZetMapPrototype), which changes map only when verification passes.
        ZetMapPrototype previous = map;
        switch (mapSelection.type) {
            case SYSTEM -> {
                try {
                    // System maps are bundled files read through the internal file handle under
                    // maps/.
                    FileHandle handle = Gdx.files.internal("maps/" + mapSelection.value);
                    onMapSelected(CompatibleMapReader.read(handle));
                } catch (Exception e) {
                    context.printException(e);
                    owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
                }
            }
            // User selections already carry a loaded prototype.
            case USER -> onMapSelected(mapSelection.prototype);
            case ID -> {
                try {
                    // ID selections are read from the cache file for that id.
                    onMapSelected(MapUtil.read(files().getCacheFile(mapSelection.value, true).read()));
                } catch (Exception e) {
                    context.printException(e);
                    owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
                }
            }
        }
        // Reselecting the same prototype object keeps the earlier stored selection.
        if (map != previous) {
            this.mapSelection = mapSelection;
        }
    }

    /**
     * A ZetCoreException from verification leaves the current map in place; only a verified map
     * reaches setSelectedMap.
     */
    private void onMapSelected(ZetMapPrototype map) {
        try {
            zet().system.dataVerifier.verifyMapPrototype(map);
            setSelectedMap(map);
        } catch (ZetCoreException e) {
            context.printException(e);
            owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
        }
    }

    private void setSelectedMap(ZetMapPrototype map) {
        this.map = map;
        teamSettingPane.update(map);
        // A negative recommended gold falls back to 300 (-1 gives 300, while 0 stays 0). This
        // overwrites any start gold set earlier in the settings dialog.
        startGold = map.recommendedGold < 0 ? 300 : map.recommendedGold;
        update();
    }

    /**
     * Clears the map and the runtime because the server receives the map selection instead of the
     * map; the selection is trimmed first.
     */
    private void startOnlineGame(ZetConfiguration configuration) {
        configuration.replay = false;
        configuration.runtime = null;
        configuration.map = null;
        fixMapSelectionForOnline(mapSelection);

        // The loading state lasts until one of the two handlers runs, and both handlers stop it.
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiGameAdd(gameName, gameType, gameTimeout, configuration, mapSelection)
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet response) {
                        owner.stopLoading();
                        // Reads the new game id under key "i"; without an id, loading ends and
                        // nothing else happens.
                        String gameId = response.getString("i", null);
                        if (gameId != null) {
                            GameUtility.enterMultiplayerGame(owner, gameId);
                        }
                    }

                    @Override
                    public void onFail(int statusCode) {
                        owner.stopLoading();
                        owner.onNetworkError(statusCode, new AppendableMap());
                    }
                });
    }

    @Override
    protected void confirm() {
        // Passes the dialog's rule, which carries the level cap set in the settings dialog.
        ZetConfiguration configuration = ZetConfiguration.create(context.runtime, rule, false);
        configuration.map = map;
        configuration.stageCode = selectedMode.code;
        configuration.stageNumber = -1;
        // Robot damage reduction comes from user preferences, not from the settings dialog.
        configuration.rule.reductionRobotDamage = preferences().getDamageReduction().getPercentage();
        // Every team gets the same start gold and unit cap, while player type and alliance are
        // read per team from the team pane.
        Arrays.fill(configuration.teamGolds, startGold);
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            configuration.teamAssigns[i] = teamSettingPane.getPlayerType(i);
            configuration.teamAlliances[i] = teamSettingPane.getAlliance(i);
        }
        Arrays.fill(configuration.teamOccupancyCaps, occupancyCap);
        if (isOnline()) {
            startOnlineGame(configuration);
        } else {
            // Offline games reset the recorder, then switch to the game screen with the selected
            // mode's controller script.
            context.zet.app.recorder.reset();
            context.gotoGameScreen(configuration, files().readControllerScript(selectedMode.id, -1), null, false);
        }
    }

    @Override
    protected void cancel() {
        // do nothing
    }

    @Override
    protected void show() {
        container.select(TAB_GAME_SETTING);
    }

    @Override
    protected void update() {
        // Without a map there is nothing to preview, configure or start, so all three controls are
        // hidden.
        if (map == null) {
            buttonPreview.setVisible(false);
            buttonSettings.setVisible(false);
            owner.setDialogConfirmButtonVisible(false);
        } else {
            buttonPreview.setVisible(true);
            buttonSettings.setVisible(true);
            int mapTeamCount = map.teams.length;
            alliancesCache.clear();
            int teamCount = 0;
            // Only positive alliances count as groups: alliances 1, 1, 2 give a size of 2, while
            // 0, 0, 1 give 1 and keep confirm hidden. Any seat whose type is not PLAYER_NONE
            // counts as filled, whatever its alliance.
            for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
                int alliance = teamSettingPane.getAlliance(i);
                if (alliance > 0) {
                    alliancesCache.add(alliance);
                }
                if (teamSettingPane.getPlayerType(i) != EngineGlobalConst.PLAYER_NONE) {
                    teamCount++;
                }
            }
            boolean enableOkButton = mapTeamCount >= 2 && teamCount >= 2 && alliancesCache.size >= 2;
            owner.setDialogConfirmButtonVisible(enableOkButton);
        }
    }

    /**
     * Lays out the team pane above one row of three equal buttons: preview, select map and
     * settings.
     */
    private class GameSettingTab extends TabbedPane.Tab {

        GameSettingTab() {
            super(TAB_GAME_SETTING, Lang.getText("L_GAME_SETTING"));
        }

        @Override
        public void layout(float width, float height) {
            pad(ts / 4f);
            // The width leaves room for the ts/4 padding on each side.
            add(spTeamSetting).size(width - ts / 2f, tph).padBottom(ts / 8f).row();
            Table mapSelectionRow = new Table();
            mapSelectionRow.add(buttonPreview).size(ts * 3f, ts / 3f * 2f);
            mapSelectionRow.add(buttonSelectMap).size(ts * 3f, ts / 3f * 2f)
                    .padLeft(ts / 4f).padRight(ts / 4f);
            mapSelectionRow.add(buttonSettings).size(ts * 3f, ts / 3f * 2f);
            add(mapSelectionRow).width(width - ts / 2f).padTop(ts / 8f);
        }

        @Override
        public void show() {
            // do nothing
        }
    }

}
