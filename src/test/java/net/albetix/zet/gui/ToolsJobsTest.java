/*
 * Drives the tool screens of one shared, logged-in application through taps, and checks the
 * results in the editor's map, the user and workspace files, the preferences and the label texts.
 * The application is started once for the class, and every test first waits for the main screen.
 * Each test therefore ends by going back to the main menu, which the next test needs. A tool is
 * reached through the tools button and then the entry whose text is given. Widgets that have no
 * public getter are reached by field name, and reads of UI state go through call or run.
 */
package net.albetix.zet.gui;

import static net.albetix.zet.gui.GameHarness.await;
import static net.albetix.zet.gui.GameHarness.call;
import static net.albetix.zet.gui.GameHarness.run;
import static net.albetix.zet.gui.Taps.answer;
import static net.albetix.zet.gui.Taps.back;
import static net.albetix.zet.gui.Taps.button;
import static net.albetix.zet.gui.Taps.field;
import static net.albetix.zet.gui.Taps.find;
import static net.albetix.zet.gui.Taps.first;
import static net.albetix.zet.gui.Taps.ok;
import static net.albetix.zet.gui.Taps.tap;
import static net.albetix.zet.gui.Taps.tapAt;
import static net.albetix.zet.gui.Taps.top;
import static net.albetix.zet.gui.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.dialog.MapPreviewDialog;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.screen.MapEditorScreen;
import net.albetix.zet.gui.screen.TranslationScreen;
import net.albetix.zet.gui.widget.ReferenceLabel;
import net.albetix.zet.gui.widget.ScreenActionPane;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.UnitCircleButton;
import net.albetix.zet.shared.mod.ZetModIndex;

/**
 * Map editor, local map and mod managers, translation screen and help pages, each from the main
 * menu as a logged-in user.
 */
public class ToolsJobsTest {

    /**
     * Set once in start and shared by every test, so state left by one test (screen, files,
     * preferences) is what the next one sees.
     */
    private static ZetApplication app;

    @BeforeClass
    public static void start() throws Exception {
        app = GameHarness.startLoggedIn();
    }

    @Before
    public void mainMenu() throws Exception {
        // Also called inside tests after steps that replace the screen (reload, activating a
        // translation, deleting one), so checks run only once the main screen is back.
        await(() -> app.getScreen() instanceof MainScreen);
    }

    /**
     * The text must already be the shown wording: either resolved through Lang.getText or a
     * literal such as "Translator".
     */
    private static void tool(String text) throws Exception {
        tap(button("L_TOOLS"));
        tap(find(text));
    }

    /**
     * The path is resolved through call, the same way as every other read of application state in
     * these tests.
     */
    private static FileHandle userFile(String name) throws Exception {
        return call(() -> app.files.getUserFile(name));
    }

    @Test
    public void mapEditorMakesSavesAndOpensAMap() throws Exception {
        // an autosave that does not read is noted, and the editor starts on a new map
        userFile(GuiGlobalConst.DIR_MAP + "autosave.aem").writeString("not a map", false);
        tool(Lang.getText("L_MAP_EDITOR"));
        await(() -> app.getScreen() instanceof MapEditorScreen);
        MapEditorScreen editor = call(() -> (MapEditorScreen) app.getScreen());
        // Only after this back does the test check the map, whose width of 9 shows that the editor
        // began on a new map and not on the unreadable autosave.
        back();
        assertEquals(9, (int) call(() -> editor.getMap().width));
        tap(() -> field(editor, "buttonMenu"));
        tap(button("L_EDITOR_NEW_MAP"));
        tap(() -> field(field(top(), "spinnerWidth"), "button_left"));
        ok();
        assertEquals(9, (int) call(() -> editor.getMap().width));
        tap(() -> field(editor, "buttonMenu"));
        tap(button("L_EDITOR_RESIZE"));
        tap(() -> field(field(top(), "spinnerRight"), "button_right"));
        ok();
        // Kept as one object for the painting, undo and redo checks below; after the new-map and
        // open steps the test reads editor.getMap() again instead.
        ZetMap map = call(editor::getMap);
        assertEquals(10, map.width);

        // These are the selection pane's private lookup maps: tile buttons keyed by a
        // ZetUtility.tileCreate code, unit buttons by unit index.
        Object pane = field(editor, "selectionPane");
        ObjectMap<Integer, Actor> tiles = field(pane, "tile_buttons");
        ObjectMap<Integer, Actor> units = field(pane, "unit_buttons");
        // The fourth child (index 3) of the button pane is tapped before and after each unit
        // choice below.
        Actor unitPane = call(() -> ((Table) field(editor, "buttonPane")).getChildren().get(3));
        tap(tiles.get(ZetUtility.tileCreate(1, 4095)));
        // Paints x 0 to 9 on row 0, the full width of 10 after the resize, so the middle cell (5,
        // 0) is checked for tile index 1.
        drag(editor, 0, 0, 9, 0);
        assertEquals(1, (int) call(() -> map.tileIndexGet(5, 0)));
        // Team 0 paints column 1 and team 1 paints column 8 (1 + 1 * 7): tile 37 on row 1 and unit
        // 9 on row 2. The team button after each pass switches the team for the next one, so (8,
        // 2) ends with team 1.
        for (int team = 0; team < 2; team++) {
            tap(tiles.get(ZetUtility.tileCreate(37, team)));
            drag(editor, 1 + team * 7, 1, 1 + team * 7, 1);
            tap(unitPane);
            tap(units.get(9));
            drag(editor, 1 + team * 7, 2, 1 + team * 7, 2);
            tap(unitPane);
            tap(() -> field(editor, "buttonTeam"));
        }
        assertEquals(1, (int) call(() -> map.unitGet(8, 2).team));
        assertEquals(37, (int) call(() -> map.tileIndexGet(8, 1)));

        tap(unitPane);
        // From here (8, 2) goes erased, restored, erased, restored, checked against the same map
        // object each time.
        tap(() -> field(editor, "buttonEraser"));
        drag(editor, 8, 2, 8, 2);
        assertNull(call(() -> map.unitGet(8, 2)));
        tap(() -> field(editor, "buttonUndo"));
        assertNotNull(call(() -> map.unitGet(8, 2)));
        tap(() -> field(editor, "buttonRedo"));
        assertNull(call(() -> map.unitGet(8, 2)));
        tap(() -> field(editor, "buttonUndo"));
        // an eraser stroke after an undo starts new history, so there is nothing left to redo
        tap(unitPane);
        drag(editor, 5, 0, 5, 0);
        assertFalse(call(() -> ((Actor) field(editor, "buttonRedo")).isVisible()));

        tap(() -> field(editor, "buttonMenu"));
        tap(button("L_SAVE"));
        type(field(call(Taps::top), "inputMapName"), "Duel");
        ok();
        // The expected name puts "(2) " before the typed "Duel"; at this point the map holds units
        // of teams 0 and 1.
        FileHandle saved = userFile(GuiGlobalConst.DIR_MAP + "(2) Duel.aem");
        assertTrue(saved.exists());
        back();
        tap(() -> field(editor, "buttonMenu"));
        tap(button("L_EDITOR_NEW_MAP"));
        ok();
        tap(() -> field(editor, "buttonMenu"));
        tap(button("L_OPEN"));
        // The open dialog must preselect the file just saved, compared through the list's own
        // toString of the entry.
        StringList<Object> files = field(call(Taps::top), "listFiles");
        assertEquals(saved.name(), call(() -> files.toString(files.getSelected())));
        ok();
        // Width 10 and unit 9 at (8, 2) can only come from the saved file, since the new map made
        // just before has the default width of 9.
        assertEquals(10, (int) call(() -> editor.getMap().width));
        assertEquals(9, (int) call(() -> editor.getMap().unitGet(8, 2).index));
        tap(() -> field(editor, "buttonMenu"));
        // Leaves the editor for the main screen that the next test's mainMenu waits for.
        tap(button("L_RETURN"));
    }

    /** Presses on the first cell, drags to the last and lets go, as a finger paints. */
    private static void drag(MapEditorScreen editor, int x, int y, int toX, int toY) throws Exception {
        // All the touch events go through one run call. n is the count of cells beyond the first,
        // so drag(0, 0, 9, 0) gives n = 9 and visits cells 0 to 9. A one-cell drag gives n = 0, so
        // the same point gets both touchDown and touchUp. The tests use it only along a row or a
        // column, or on one cell.
        run(() -> {
            for (int i = 0, n = Math.abs(toX - x) + Math.abs(toY - y); i <= n; i++) {
                int cx = x + Integer.signum(toX - x) * i, cy = y + Integer.signum(toY - y) * i;
                // Aims at the centre of the cell (its stage origin plus half of ts), then converts
                // to screen coordinates, the coordinates the touch methods take.
                Vector2 p = editor.stageToScreenCoordinates(new Vector2(editor.gameViewport.toStageX(cx) + ZetApplication.ts / 2f,
                        editor.gameViewport.toStageY(cy) + ZetApplication.ts / 2f));
                if (i == 0) editor.touchDown((int) p.x, (int) p.y, 0, 0);
                else editor.touchDragged((int) p.x, (int) p.y, 0);
                if (i == n) editor.touchUp((int) p.x, (int) p.y, 0, 0);
            }
        });
    }

    @Test
    public void mapManagerPreviewsAndDeletesALocalMap() throws Exception {
        FileHandle map = userFile(GuiGlobalConst.DIR_MAP + "(2) Riverside.aem");
        // Copies a bundled map into the user map folder, so the local list has an entry to select.
        Gdx.files.internal("maps/(2) Riverside.aem").copyTo(map);
        tool(Lang.getText("L_MAP_MANAGER"));
        StringList<Object> maps = field(call(Taps::top), "listLocalMaps");
        assertEquals("(2) Riverside.aem", call(() -> maps.toString(maps.getSelected())));
        tap(button("L_ACTIONS"));
        tap(button("L_PREVIEW"));
        // Expects the preview dialog on top; the tap at the screen centre follows before the
        // actions menu is used again.
        top(MapPreviewDialog.class);
        tapAt(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f);
        tap(button("L_ACTIONS"));
        tap(button("L_DELETE"));
        ok();
        assertFalse(map.exists());
        // The list must be emptied along with the file, not just the file removed.
        assertEquals(0, (int) call(() -> maps.getItems().size));
        back();
    }

    @Test
    public void modManagerActivatesDeactivatesAndDeletesATranslation() throws Exception {
        FileHandle dir = call(() -> app.files.getWorkspaceDir("tw1"));
        // Writes a minimal translation mod by hand: an index naming it "Deutsch" with id tw1, and
        // a language file that overrides one key.
        dir.child("index.json").writeString("{\"type\": \"TRANSLATION\", \"id\": \"tw1\", \"code\": \"tw1\", "
                + "\"name\": \"Deutsch\", \"uid\": \"u1\", \"username\": \"tester\", \"modified\": 1}", false);
        dir.child("default.lang").writeString("L_UNIT_NAME_0=Soldat\n", false, "UTF-8");
        // The reload makes the new workspace folder show up as a local mod; the screen it leaves
        // is waited for before using the tools menu.
        run(app::reload);
        mainMenu();
        // Activates and then deactivates. After each step, both the preference and the text of
        // L_UNIT_NAME_0 must follow: "Soldat" from the mod while it is active, "Soldier"
        // otherwise.
        for (String action : new String[]{"L_ACTIVATE", "L_DEACTIVATE"}) {
            tool(Lang.getText("L_MOD_MANAGER"));
            assertEquals("Deutsch", ((ZetModIndex) ((StringList<?>) field(call(Taps::top), "listLocalMods")).getSelected()).name);
            tap(button("L_ACTIONS"));
            tap(button(action));
            mainMenu();
            boolean active = action.equals("L_ACTIVATE");
            assertEquals(active, app.preferences.isActiveTranslation("tw1"));
            assertEquals(active ? "Soldat" : "Soldier", Lang.getText("L_UNIT_NAME_0"));
        }
        tool(Lang.getText("L_MOD_MANAGER"));
        tap(button("L_ACTIONS"));
        tap(button("L_DELETE"));
        ok();
        // Deleting in the mod manager removes the whole workspace folder as well as the list
        // entry.
        assertFalse(dir.exists());
        assertEquals(0, ((StringList<?>) field(call(Taps::top), "listLocalMods")).getItems().size);
        back();
    }

    @Test
    public void translationScreenTranslatesSavesRenamesAndDeletes() throws Exception {
        tool("Translator");
        await(() -> app.getScreen() instanceof TranslationScreen);
        TranslationScreen screen = call(() -> (TranslationScreen) app.getScreen());
        type(field(screen, "inputFilter"), "L_UNIT_NAME_1");
        StringList<Object> list = field(screen, "listTranslations");
        // With the filter typed, the list holds 11 entries; the first of them is selected for the
        // Translate step.
        assertEquals(11, (int) call(() -> list.getItems().size));
        tap(find("Translate"));
        answer("Bogenschütze");
        // A translated entry is shown with the prefix "[✓] " before its key.
        await(() -> list.toString(list.getSelected()).equals("[\u2713] L_UNIT_NAME_1"));
        tap(find("Save"));
        back();
        // After Save, the translation's files are in workspace folder tu1 as key=value lines in
        // UTF-8.
        FileHandle dir = call(() -> app.files.getWorkspaceDir("tu1"));
        assertTrue(dir.child("default.lang").readString("UTF-8").contains("L_UNIT_NAME_1=Bogenschütze"));
        ScreenActionPane actions = field(screen, "actionPane");
        tap(actions.buttonConfirm);
        tap(find("Change Name"));
        answer("Deutsch");
        Label name = field(screen, "labelName");
        await(() -> name.getText().toString().equals("Deutsch"));
        tap(actions.buttonConfirm);
        tap(find("Delete"));
        ok();
        // Deleting the translation returns the app to the main screen, and only then is the folder
        // checked.
        mainMenu();
        assertFalse(dir.exists());
    }

    @Test
    public void helpPagesLinkAndGoBackAndForward() throws Exception {
        tap(button("L_HELP"));
        tap(button("L_WIKI_UNITS"));
        Object help = call(Taps::top);
        Label title = field(help, "labelTitle");
        // The first unit button opens a page whose title is the first unit's name.
        tap(first(actor -> actor instanceof UnitCircleButton));
        String unit = call(() -> title.getText().toString());
        assertEquals(Lang.getText("L_UNIT_NAME_0"), unit);
        String ability = followLink();
        assertEquals(ability, call(() -> title.getText().toString()));
        // Previous and next walk the page history: unit, then ability, then unit again, with the
        // title checked at each step.
        tap(() -> field(help, "buttonPrevious"));
        assertEquals(unit, call(() -> title.getText().toString()));
        tap(() -> field(help, "buttonNext"));
        assertEquals(ability, call(() -> title.getText().toString()));
        // The ability page's first link leads back to the unit it came from.
        assertEquals(unit, followLink());
        assertEquals(unit, call(() -> title.getText().toString()));
        back();
        tap(button("L_WIKI_TERRAINS"));
        // Matched by simple class name, as this test imports no TileButton type; the first
        // terrain's page is titled "#0".
        tap(first(actor -> actor.getClass().getSimpleName().equals("TileButton")));
        assertEquals("#0", title(call(Taps::top)));
        back();
        tap(button("L_WIKI_STATUS"));
        String status = followLink();
        assertEquals(status, title(call(Taps::top)));
        // Two backs close the status page and then the help menu, ending on the main screen.
        back();
        back();
    }

    private static String title(Object help) throws Exception {
        Label title = field(help, "labelTitle");
        return call(() -> title.getText().toString());
    }

    /** Taps the page's first link and returns the name it shows. */
    private static String followLink() throws Exception {
        // Takes the first ReferenceLabel found and reads its text before the tap replaces the
        // page.
        Actor link = first(actor -> actor instanceof ReferenceLabel);
        String text = call(() -> ((Label) link).getText().toString());
        tap(link);
        // Drops the first and last character of the shown text, so a text of n characters gives
        // the n - 2 characters between them, which are compared with the new page's title.
        return text.substring(1, text.length() - 1);
    }
}
