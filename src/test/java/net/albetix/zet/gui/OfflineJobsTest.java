/*
 * Drives offline play in the real window through the Taps helpers, in order: settings, then a
 * skirmish on a map built here with the map editor. A turn with an attack, an occupation, two
 * recruits and the robot's reply follows, then the game menu and help, saving, loading and
 * deleting, and a surrender with a new game. The letter prefixes of the method names set the run
 * order, because each test starts from the screen and game the previous one left. start first
 * writes the test maps into the user map folder. Helpers tap cells by their stage bounds, pick
 * list rows by a press at the row's centre, and read dialog text from labels.
 */
package net.albetix.zet.gui;

import static net.albetix.zet.gui.GameHarness.await;
import static net.albetix.zet.gui.GameHarness.call;
import static net.albetix.zet.gui.GameHarness.run;
import static net.albetix.zet.gui.Taps.all;
import static net.albetix.zet.gui.Taps.back;
import static net.albetix.zet.gui.Taps.button;
import static net.albetix.zet.gui.Taps.field;
import static net.albetix.zet.gui.Taps.ok;
import static net.albetix.zet.gui.Taps.press;
import static net.albetix.zet.gui.Taps.screen;
import static net.albetix.zet.gui.Taps.tap;
import static net.albetix.zet.gui.Taps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.dialog.FileListDialog;
import net.albetix.zet.gui.dialog.GameOverDialog;
import net.albetix.zet.gui.dialog.GameStateDialog;
import net.albetix.zet.gui.dialog.HelpDialog;
import net.albetix.zet.gui.dialog.MapManagerDialog;
import net.albetix.zet.gui.dialog.MapPreviewDialog;
import net.albetix.zet.gui.dialog.ObjectivesDialog;
import net.albetix.zet.gui.dialog.RecruitDialog;
import net.albetix.zet.gui.dialog.SettingDialog;
import net.albetix.zet.gui.dialog.SkirmishCreateDialog;
import net.albetix.zet.gui.dialog.SkirmishSettingsDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.util.MapEditor;
import net.albetix.zet.gui.widget.CheckBox;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.TileFrame;
import net.albetix.zet.gui.widget.UnitActionPane;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.util.MapUtil;

/**
 * The offline jobs as a player runs them: taps on the actors of the game's own screens and dialogs
 * through the stage, in one game. The tests run in order, each going on from where the last ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineJobsTest {

    private static ZetApplication app;

    @BeforeClass
    public static void start() throws Exception {
        app = GameHarness.start();
        // a map as the editor saves it: castles, a village, commanders and soldiers of two teams
        call(() -> {
            // The editor work runs on the render thread inside call.
            MapEditor editor = new MapEditor(app);
            editor.createNewMap(5, 5);
            // 25 characters, five per row from the top; index i becomes cell (i % 5, i / 5).
            String tiles = "A...B" + "..V.." + "A...." + "....." + ".....";
            for (int i = 0; i < 25; i++) {
                char c = tiles.charAt(i);
                // '.' and 'V' take fixed tiles; any other letter's second argument is its offset
                // from 'A', 0 for 'A' and 1 for 'B'.
                editor.setSelectedTile(c == '.' ? ZetUtility.tileCreate(1, 4095) : c == 'V'
                        ? ZetUtility.tileCreate(36, 4094) : ZetUtility.tileCreate(37, c - 'A'));
                editor.onPress(i % 5, i / 5);
            }
            editor.setBrushType(MapEditor.BrushType.UNIT);
            // Groups of four: unit index, team, x, y. Index 9 goes to (0, 0) for team 0 and (4, 0)
            // for team 1; index 0 goes to (1, 1) and (2, 4) for team 0 and to (3, 3) for team 1.
            int[] units = {9, 0, 0, 0, 0, 0, 1, 1, 0, 0, 2, 4, 9, 1, 4, 0, 0, 1, 3, 3};
            for (int i = 0; i < units.length; i += 4) {
                editor.setSelectedUnit(units[i]);
                editor.setSelectedTeam(units[i + 1]);
                editor.onPress(units[i + 2], units[i + 3]);
            }
            editor.initializeTeams();
            // The "(2) " names are what the tests pick from the map list later.
            MapUtil.write(app.files.getUserFile(GuiGlobalConst.DIR_MAP + "(2) Duel.aem").write(false),
                    editor.createMapPrototype());
            // a file that is no map, and a map too small to play
            app.files.getUserFile(GuiGlobalConst.DIR_MAP + "(2) Broken.aem").writeString("not a map", false);
            ZetMapPrototype tiny = new ZetMapPrototype();
            // A 3 by 3 map with two team entries, all-zero tiles and no units.
            tiny.width = tiny.height = 3;
            tiny.teams = new int[]{0, 1};
            tiny.tiles = new int[9];
            tiny.units = new int[0];
            MapUtil.write(app.files.getUserFile(GuiGlobalConst.DIR_MAP + "(2) Tiny.aem").write(false), tiny);
            return null;
        });
    }

    @Test
    public void a_settingsAreKeptAfterRestart() throws Exception {
        // Menu icon 4 opens the settings dialog, as top checks next.
        tap(() -> icon(assets().iconsMenu[4]));
        SettingDialog dialog = top(SettingDialog.class);
        // Spinner and button indexes follow the dialog's layout; these taps are expected to leave
        // the four stored values asserted below.
        tap(() -> all(all(dialog, Spinner.class).get(1), CircleButton.class).get(1));
        tap(() -> all(all(dialog, Spinner.class).get(2), CircleButton.class).get(0));
        tap(() -> all(all(dialog, Spinner.class).get(2), CircleButton.class).get(0));
        for (int i = 0; i < 2; i++) {
            // A copy the lambda can capture.
            int box = i;
            tap(() -> all(all(dialog, CheckBox.class).get(box), CircleButton.class).get(0));
        }
        ok();
        // Left-hand mode reaches the screen as soon as ok is pressed.
        assertTrue(call(() -> screen().leftHand));
        // a restart reads the preferences from disk
        Preferences stored = new Lwjgl3Preferences("zet", ".prefs/");
        // The damage reduction chosen here shows up later as rule value 25 and as "[DR - 25%]" in
        // the game-over summary.
        assertEquals("25", stored.getString("damage_reduction"));
        assertEquals(0.8f, stored.getFloat("volume_music"), 0.001f);
        assertTrue(stored.getBoolean("left_hander_mode"));
        assertTrue(stored.getBoolean("skip_ai_animation"));
    }

    @Test
    public void b_skirmishOnTheEditorsMap() throws Exception {
        tap(button("L_SKIRMISH"));
        SkirmishCreateDialog create = top(SkirmishCreateDialog.class);
        // a file that does not read is noted, and the map manager takes another pick
        MapManagerDialog maps = maps(1);
        // Broken holds plain text, not a map.
        pick(maps, "(2) Broken.aem");
        ok();
        back();
        pick(maps, "(2) Duel.aem");
        ok();
        // a map that fails verification is noted; the map and the selection sent online stay
        pick(maps(1), "(2) Tiny.aem");
        ok();
        back();
        // After Tiny is rejected, the dialog's map is still the same object as the selection's
        // prototype.
        assertSame(call(() -> field(create, "map")), call(() -> ((MapSelection) field(create, "mapSelection")).prototype));
        players(create);
        tap(button("L_SETTINGS"));
        top(SkirmishSettingsDialog.class);
        // One tap in the settings dialog gives the start gold of 350 checked below.
        tap(() -> all(top(), CircleButton.class).get(1));
        ok();
        assertEquals(350, (int) field(create, "startGold"));
        tap(button("L_PREVIEW"));
        MapPreviewDialog preview = top(MapPreviewDialog.class);
        // A tap on the preview closes it and returns to the create dialog.
        tap(() -> preview);
        top(SkirmishCreateDialog.class);
        ok();
        awaitGame();
        ZetGame game = call(() -> app.zet.system.game);
        // Width 5 confirms that the Duel map was loaded.
        assertEquals(5, (int) call(() -> app.zet.system.map.width));
        // The team assignments come from players().
        assertEquals(1, game.teamAssigns[0]);
        assertEquals(2, game.teamAssigns[1]);
        assertEquals(25, game.rule.reductionRobotDamage);
    }

    @Test
    public void c_turnAndTheRobotsTurn() throws Exception {
        // select, move and attack: the defender strikes back
        cell(2, 4);
        // (2, 4) selected the soldier there; (2, 3), tapped twice, is its destination next to the
        // team-1 soldier at (3, 3).
        cell(2, 3);
        cell(2, 3);
        // the ring spreads over steady frames of a tenth of a second, then takes taps
        run(() -> {
            // The ring's animation is stepped by hand, and its buttons are checked to be enabled
            // only after these frames.
            UnitActionPane pane = field(screen(), "actionPane");
            pane.startAnimating();
            pane.act(0.1f);
            pane.act(0.1f);
        });
        assertEquals(Touchable.enabled, call(() -> ring(2).getTouchable()));
        tap(() -> ring(2));
        // Tapping (3, 3) twice attacks the team-1 soldier.
        cell(3, 3);
        cell(3, 3);
        // Both sides below 100 hit points shows that the counter happened.
        assertTrue(call(() -> unit(3, 3).hitPoint < 100 && unit(2, 3).hitPoint < 100));
        // move onto the village and occupy it
        cell(1, 1);
        // The soldier at (1, 1) moves to the village at (2, 1), and ring 1 takes it.
        cell(2, 1);
        cell(2, 1);
        tap(() -> ring(1));
        assertEquals(0, (int) call(() -> app.zet.system.map.tileTeamGet(2, 1)));
        // recruit at an empty castle, then standby
        cell(0, 2);
        // Tapping the empty castle at (0, 2) opens the recruit dialog directly, and ok recruits.
        top(RecruitDialog.class);
        ok();
        // The new unit is tapped again and set to standby with ring 5.
        cell(0, 2);
        tap(() -> ring(5));
        assertTrue(call(() -> unit(0, 2).standby));
        // recruit with the commander on the castle: the recruit stands on top of it until moved
        cell(0, 0);
        // On the commander's castle the tap opens the ring, and ring 0 opens recruiting.
        tap(() -> ring(0));
        top(RecruitDialog.class);
        ok();
        // The commander, index 9, waits stacked while the recruit, index 0, holds (0, 0).
        assertEquals(9, (int) call(() -> app.zet.system.game.stackedUnit.index));
        assertEquals(0, (int) call(() -> unit(0, 0).index));
        // Moving the recruit to (1, 0) and standing it by puts the commander back on (0, 0).
        cell(1, 0);
        cell(1, 0);
        tap(() -> ring(5));
        assertNull(call(() -> app.zet.system.game.stackedUnit));
        assertEquals(9, (int) call(() -> unit(0, 0).index));
        // end the turn; the robot plays its own and hands back
        int turn = call(() -> app.zet.system.game.turn);
        // A snapshot of the robot's units; a different one afterwards shows that the robot acted.
        String red = call(this::red);
        // The status bar ends the turn once ok confirms.
        tap(() -> field(screen(), "statusBar"));
        ok();
        await(() -> app.zet.system.game.currentTeam == 0 && ((GameScreen) screen()).canOperate());
        // The robot's turn counts as one, so two turns pass.
        assertEquals(turn + 2, (int) call(() -> app.zet.system.game.turn));
        assertFalse(red.equals(call(this::red)));
    }

    @Test
    public void d_gameMenuAndHelp() throws Exception {
        GameScreen screen = (GameScreen) call(Taps::screen);
        tap(() -> field(screen, "buttonMenu"));
        tap(button("L_ZOOM_OUT"));
        // Zoom out halves the viewport scale, and zoom in restores it to 1.
        assertEquals(0.5f, call(screen.gameViewport::getScale), 0);
        tap(button("L_ZOOM_IN"));
        assertEquals(1f, call(screen.gameViewport::getScale), 0);
        tap(button("L_OBJECTIVES"));
        assertTrue(text(top(ObjectivesDialog.class)).contains(Lang.getText("classic_OBJECTIVE")));
        back();
        tap(() -> field(screen, "buttonGameState"));
        assertTrue(text(top(GameStateDialog.class)).contains(Lang.getText("L_PLAYER_ROBOT")));
        back();
        // help for the cell under the cursor: a unit, then a bare tile
        for (boolean withUnit : new boolean[]{true, false}) {
            // The first cell in map order that has, or lacks, a unit and whose tombRoundsGet is
            // below 0.
            Position at = call(() -> {
                for (Position p : app.zet.system.map) {
                    if ((unit(p.x, p.y) != null) == withUnit && app.zet.system.map.tombRoundsGet(p) < 0) return p;
                }
                return null;
            });
            // The title is the unit's name text, or "#" and the tile index for a bare cell; the
            // help text must hold it as a whole line.
            String title = call(() -> withUnit ? Lang.getText("L_UNIT_NAME_" + unit(at.x, at.y).index)
                    : "#" + app.zet.system.map.tileIndexGet(at.x, at.y));
            // Tapping the cell moves the cursor there before help opens.
            cell(at.x, at.y);
            tap(() -> field(screen, "buttonHelp"));
            assertTrue(text(top(HelpDialog.class)).contains(title + "\n"));
            back();
        }
        // a tombstone's page shows its rounds and team
        Position tomb = call(() -> {
            for (Position p : app.zet.system.map) {
                if (unit(p.x, p.y) == null && app.zet.system.map.tombRoundsGet(p) < 0) return p;
            }
            return null;
        });
        // A tomb with the values 1 and 1 is put on a bare cell.
        run(() -> app.zet.system.map.tombSet(tomb.x, tomb.y, 1, 1));
        cell(tomb.x, tomb.y);
        tap(() -> field(screen, "buttonHelp"));
        HelpDialog help = top(HelpDialog.class);
        // The frame's tomb field packs both values, one shifted left by 12 bits: 1 << 12 | 1 is
        // 4097.
        assertEquals(1 << 12 | 1, (int) call(() -> field(all(help, TileFrame.class).get(0), "tomb")));
        back();
        // Rounds of -1 match the below-zero test the searches above use.
        run(() -> app.zet.system.map.tombSet(tomb.x, tomb.y, -1, 4095));
        tap(() -> field(screen, "buttonMenu"));
        // Returning to the menu leaves an autosave, which the next test loads.
        tap(button("L_RETURN"));
        await(() -> app.getScreen() instanceof MainScreen);
    }

    @Test
    public void e_saveLoadAutosaveDelete() throws Exception {
        // returning saved the game as autosave; load it and save it under a name
        tap(button("L_LOAD_GAME"));
        pick(top(FileListDialog.class), "autosave.sav");
        ok();
        awaitGame();
        // Turn 3: the saved game comes after this player's turn and the robot's.
        assertEquals(3, (int) call(() -> app.zet.system.game.turn));
        tap(() -> field(screen(), "buttonMenu"));
        tap(button("L_SAVE_GAME"));
        call(() -> {
            // The name is typed straight into the dialog's first text field.
            all(top(), TextField.class).get(0).setText("duel");
            return null;
        });
        ok();
        FileHandle save = call(() -> app.files.getUserFile(GuiGlobalConst.DIR_SAVE + "duel.sav"));
        assertTrue(save.exists());
        back();
        tap(() -> field(screen(), "buttonMenu"));
        tap(button("L_RETURN"));
        await(() -> app.getScreen() instanceof MainScreen);
        // delete the named save, load the autosave
        tap(button("L_LOAD_GAME"));
        FileListDialog files = top(FileListDialog.class);
        pick(files, "duel.sav");
        // Delete on the picked duel.sav, confirmed with ok, removes the file.
        tap(button("L_DELETE"));
        ok();
        assertFalse(save.exists());
        // Only the autosave is left in the list.
        assertEquals(1, (int) call(() -> all(files, StringList.class).get(0).getItems().size));
        pick(files, "autosave.sav");
        ok();
        // The loaded autosave stays open for the next test.
        awaitGame();
    }

    @Test
    public void f_gameOverAndPlayAgain() throws Exception {
        tap(() -> field(screen(), "buttonMenu"));
        tap(button("L_SURRENDER"));
        ok();
        await(() -> top() instanceof GameOverDialog);
        String summary = text(top(GameOverDialog.class));
        // The summary is passed as the assert message, so a failure shows the text.
        assertTrue(summary, summary.contains(Lang.getText("L_SKIRMISH_SUMMARY")) && summary.contains("[DR - 25%]"));
        // the robot's alliance wins
        assertEquals(2, (int) call(() -> app.zet.system.game.winner));
        tap(button("L_PLAY_AGAIN"));
        SkirmishCreateDialog create = top(SkirmishCreateDialog.class);
        // Riverside comes from the system list, type 0.
        selectMap("(2) Riverside.aem", 0);
        players(create);
        ok();
        awaitGame();
        // A 12-wide map and a fresh game at turn 1.
        assertEquals(12, (int) call(() -> app.zet.system.map.width));
        assertEquals(1, (int) call(() -> app.zet.system.game.turn));
    }

    // the map manager of the skirmish dialog on the given local type (0 system, 1 mine)
    private MapManagerDialog maps(int type) throws Exception {
        // Each tap on the second spinner's second button steps the local type once from 0.
        tap(button("L_SELECT_MAP"));
        MapManagerDialog maps = top(MapManagerDialog.class);
        for (int i = 0; i < type; i++) {
            tap(() -> all(all(maps, Spinner.class).get(1), CircleButton.class).get(1));
        }
        return maps;
    }

    private void selectMap(String name, int type) throws Exception {
        pick(maps(type), name);
        ok();
        top(SkirmishCreateDialog.class);
    }

    // team 1 human, team 2 robot
    private void players(SkirmishCreateDialog create) throws Exception {
        // Sets team 1 as human and team 2 as robot, by tapping the fourth spinner's second button
        // twice.
        tap(() -> all(all(create, Spinner.class).get(1), CircleButton.class).get(1));
        for (int i = 0; i < 2; i++) {
            tap(() -> all(all(create, Spinner.class).get(3), CircleButton.class).get(1));
        }
    }

    // a game set up and handed to the game screen, waiting for the player
    private void awaitGame() throws Exception {
        // Ready for taps once setup is finished, no winner is set and the screen accepts input.
        await(() -> field(app, "gameInitializer") == null && app.getScreen() instanceof GameScreen
                && app.zet.system.game.winner < 0 && ((GameScreen) app.getScreen()).canOperate());
    }

    // the robot's units: index, position and hit points
    private String red() {
        StringBuilder units = new StringBuilder();
        for (Position position : app.zet.system.map) {
            ZetUnit unit = app.zet.system.map.unitGet(position);
            // Index, position and hit points of each team-1 unit, joined without separators; the
            // strings are only compared for equality.
            if (unit != null && unit.team == 1) units.append(unit.index).append(position).append(unit.hitPoint);
        }
        return units.toString();
    }

    private ZetUnit unit(int x, int y) {
        return app.zet.system.getUnit(x, y);
    }

    private ZetApplicationAssets assets() {
        return app.assets;
    }

    private String text(Group group) throws Exception {
        // Must run off the render thread, since call waits on it.
        return call(() -> {
            StringBuilder text = new StringBuilder();
            for (Label label : all(group, Label.class)) {
                text.append(label.getText()).append('\n');
            }
            return text.toString();
        });
    }

    private Actor icon(TextureRegion icon) {
        for (CircleButton button : all(screen().getRoot(), CircleButton.class)) {
            // Buttons match by identity with the given region, so only buttons built with that
            // exact asset match; null if none does.
            if (button.icon == icon) return button;
        }
        return null;
    }

    // an action of the ring around the selected unit, by its icon
    private Actor ring(int action) throws Exception {
        return icon(assets().iconsAction[action]);
    }

    private void cell(int x, int y) throws Exception {
        tap(() -> {
            GameScreen screen = (GameScreen) screen();
            // The actor is never added to the stage; it only gives tap a square ts wide at the
            // cell's stage coordinates.
            Actor cell = new Actor();
            float ts = screen.gameViewport.ts();
            cell.setBounds(screen.gameViewport.toStageX(x), screen.gameViewport.toStageY(y), ts, ts);
            return cell;
        });
    }

    private void pick(Group dialog, String name) throws Exception {
        call(() -> {
            // The first StringList in the dialog.
            @SuppressWarnings("unchecked") StringList<Object> list = all(dialog, StringList.class).get(0);
            for (int i = 0; i < list.getItems().size; i++) {
                // Rows are matched by the list's own text for each item. The press aims at row i's
                // centre: y grows upward, so that is height - itemHeight * (i + 0.5), and row 0
                // sits at height - itemHeight / 2.
                if (list.toString(list.getItems().get(i)).equals(name)) {
                    // a tap on the row
                    press(list, list.getWidth() / 2, list.getHeight() - list.getItemHeight() * (i + 0.5f));
                    assertEquals(i, list.getSelectedIndex());
                    return null;
                }
            }
            // A missing name fails and shows the list's contents.
            throw new AssertionError(name + " not in " + list.getItems());
        });
    }
}
