/*
 * Runs a libGDX map editor screen around a MapEditor, which holds the map, mode, brush type,
 * selected team and undo history, and a viewport that converts between screen pixels and map
 * cells. Touches by pointer 0 inside the viewport either pan the viewport in MOVE mode or reach
 * the editor as press, drag and release at cell coordinates. The tool buttons change the editor's
 * mode, brush type or team and then call updateButtonPane to refresh the held and visible states.
 * Each frame, act advances the viewport and the animation clock, and draw paints tiles, then
 * units, then the stage actors. show reopens an autosave file or starts a 9x9 map, and pause and
 * hide write that autosave back.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.regex.Matcher;

import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.UnitIndices;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.dialog.FileListDialog;
import net.albetix.zet.gui.dialog.MapEditorMenuDialog;
import net.albetix.zet.gui.dialog.MapEditorNewMapDialog;
import net.albetix.zet.gui.dialog.MapEditorResizeDialog;
import net.albetix.zet.gui.dialog.MapEditorSaveDialog;
import net.albetix.zet.gui.util.CompatibleMapReader;
import net.albetix.zet.gui.util.MapEditor;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.EditorSelectionPane;
import net.albetix.zet.gui.widget.TransparentIconButton;
import net.albetix.zet.gui.widget.UnitCircleButton;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.util.MapUtil;

public class MapEditorScreen extends ZetScreen {

    /**
     * Thickness of the selection pane: its height in portrait, its width in landscape, and the
     * viewport offset beside it. With ts = 48 this is 192 + 8 = 200.
     */
    private final float eps = ts * 4 + ts / 6;
    /**
     * Padding between the tool buttons and around the panes. With ts = 48 it is 4.
     */
    private final float bpp = ts / 12;

    /**
     * Last pointer position in screen pixels. touchDown sets it and every handled drag updates it,
     * so each pan uses only the movement since the previous event.
     */
    private int drag_x, drag_y;

    /**
     * Seconds accumulated by act since show reset it. frame() reads it to pick the animation
     * frame.
     */
    private float state_time = 0;

    /**
     * File the current map was opened from. show clears it, and doOpenMap sets it only after the
     * editor has loaded the map.
     */
    private FileHandle map_file;

    private final MapEditor editor;

    /**
     * Left public and non-final because onHandChanged swaps in a new viewport for landscape
     * layouts.
     */
    public GameScreenViewport gameViewport;
    private final EditorSelectionPane selectionPane;
    private final Table buttonPane;
    private final CircleButton buttonHand;
    private final CircleButton buttonBrush;
    private final CircleButton buttonEraser;
    private final CircleButton buttonUndo;
    private final CircleButton buttonRedo;
    private final UnitCircleButton buttonTeam;
    private final TransparentIconButton buttonMenu;

    private final MapEditorMenuDialog dialogMenu;
    private final MapEditorNewMapDialog dialogNewMap;
    private final FileListDialog dialogMapFiles;
    private final MapEditorResizeDialog dialogResize;
    private final MapEditorSaveDialog dialogSave;

    public MapEditorScreen(ZetApplication context) {
        super(context);

        this.editor = new MapEditor(context);
        // Starting layout matches portrait: the viewport begins at y = eps, above the selection
        // pane, and fills the rest of the screen.
        this.gameViewport = new EditorGameViewport(context, 0, (int) eps, (int) getWidth(), (int) (getHeight() - eps), ts * 3);

        this.selectionPane = new EditorSelectionPane(this);
        this.addActor(selectionPane);

        this.buttonPane = new Table(skin())
                .center().padBottom(bpp);

        this.buttonHand = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsCustom[0]);
        buttonHand.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getEditor().setMode(MapEditor.Mode.MOVE);
                updateButtonPane();
            }
        });
        buttonPane.add(buttonHand).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch());


        this.buttonBrush = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsCustom[1]);
        buttonBrush.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Tapping the brush while already in BRUSH mode leaves the mode unchanged. With
                // the UNIT brush it calls loopSelectedLevel(4) instead. With the TILE brush the
                // tap does nothing.
                if (getEditor().getMode() == MapEditor.Mode.BRUSH) {
                    if (getEditor().getBrushType() == MapEditor.BrushType.UNIT) {
                        getEditor().loopSelectedLevel(4);
                    }
                } else {
                    getEditor().setMode(MapEditor.Mode.BRUSH);
                    updateButtonPane();
                }
            }
        });
        buttonPane.add(buttonBrush).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(bpp);

        this.buttonEraser = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsCustom[2]);
        buttonEraser.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getEditor().setMode(MapEditor.Mode.ERASE);
                updateButtonPane();
            }
        });
        buttonPane.add(buttonEraser).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(bpp);

        // Kept as a local because nothing changes its state later. It flips the brush type between
        // TILE and UNIT through switchPane.
        CircleButton buttonMove = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsCustom[6]);
        buttonMove.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchPane();
                updateButtonPane();
            }
        });
        buttonPane.add(buttonMove).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(bpp);

        // Unit shown as the icon of the team button. switchTeam and updateState overwrite its team
        // and head fields, so the icon tracks the editor's selected team.
        ZetUnit currentUnit = context.zet.system.createUnit(UnitIndices.COMMANDER, 0, 0);
        this.buttonTeam = new UnitCircleButton(context, currentUnit);
        buttonTeam.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchTeam();
                updateButtonPane();
            }
        });
        buttonPane.add(buttonTeam).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(bpp);

        this.buttonUndo = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsCustom[3]);
        buttonUndo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getEditor().undo();
                updateButtonPane();
            }
        });
        buttonPane.add(buttonUndo).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(bpp);

        this.buttonRedo = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsCustom[4]);
        buttonRedo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getEditor().redo();
                updateButtonPane();
            }
        });
        buttonPane.add(buttonRedo).size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch()).padLeft(bpp);

        buttonPane.pack();
        this.addActor(buttonPane);

        this.buttonMenu = new TransparentIconButton(assets().iconsSystem[3]);
        buttonMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                menu();
            }
        });
        this.addActor(buttonMenu);

        this.dialogMenu = new MapEditorMenuDialog(this);
        this.dialogNewMap = new MapEditorNewMapDialog(this);
        // Lists local map files first, then downloaded ones. Confirming a file opens it through
        // doOpenMap.
        this.dialogMapFiles = new FileListDialog(this, Lang.getText("L_LOCAL_MAPS"), Lang.getText("M_CONFIRM_DELETE_ALL_MY_MAPS")) {
            @Override
            protected void doConfirm(FileHandle selected_file) {
                doOpenMap(selected_file);
            }

            @Override
            protected Array<FileHandle> doListFiles() {
                Array<FileHandle> files_listed = new Array<FileHandle>();
                files_listed.addAll(files().listLocalMapFiles());
                files_listed.addAll(files().listDownloadedMapFiles());
                return files_listed;
            }
        };
        this.dialogResize = new MapEditorResizeDialog(this);
        this.dialogSave = new MapEditorSaveDialog(this);
    }

    public int frame() {
        // Toggles between 0 and 1 every 0.3 seconds. For example, 0.35 s gives 0.35 / 0.3 = 1.16,
        // truncated to 1, so frame 1; 0.65 s gives 2.16, truncated to 2, and 2 % 2 = 0.
        return ((int) (state_time / 0.3f)) % 2;
    }

    public ZetMap getMap() {
        return getEditor().getMap();
    }

    public FileHandle getMapFile() {
        return map_file;
    }

    public MapEditor getEditor() {
        return editor;
    }

    public void onNewMap() {
        showDialog(dialogNewMap);
    }

    public void onOpenMap() {
        showDialog(dialogMapFiles);
    }

    public void onResize() {
        showDialog(dialogResize);
    }

    public void onSave() {
        showDialog(dialogSave);
    }

    public void setMapFile(FileHandle map_file) {
        this.map_file = map_file;
    }

    /**
     * Undo and redo are hidden when the editor has nothing to undo or redo. At most one of the
     * three mode buttons is held: the one matching the current mode.
     */
    public void updateButtonPane() {
        buttonUndo.setVisible(getEditor().canUndo());
        buttonRedo.setVisible(getEditor().canRedo());
        this.buttonHand.held = getEditor().getMode() == MapEditor.Mode.MOVE;
        this.buttonBrush.held = getEditor().getMode() == MapEditor.Mode.BRUSH;
        this.buttonEraser.held = getEditor().getMode() == MapEditor.Mode.ERASE;
    }

    /**
     * A null handle is ignored. Any exception while reading or loading is printed and reported to
     * the user. The mode, map file and buttons are only updated after load returns.
     */
    private void doOpenMap(FileHandle map_to_open) {
        if (map_to_open != null) {
            try {
                ZetMapPrototype new_map = CompatibleMapReader.read(map_to_open);
                Matcher downloaded_matcher = GuiGlobalConst.PATTERN_MAP_NAME_DOWNLOADED.matcher(map_to_open.name());
                // A map without an author takes one from group 2 of the downloaded-map file name
                // pattern, but only when the whole file name matches that pattern.
                if (new_map.author == null && downloaded_matcher.matches()) {
                    new_map.author = downloaded_matcher.group(2);
                }
                getEditor().load(new_map);
                getEditor().setMode(MapEditor.Mode.MOVE);
                setMapFile(map_to_open);
                updateButtonPane();
                // Integer division picks the centre cell. A 9x7 map focuses on (4, 3).
                gameViewport.focus(getMap().width / 2, getMap().height / 2);
            } catch (Exception ex) {
                context.printException(ex);
                showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
            }
        }
    }

    /**
     * Walks every map position, converts it to stage coordinates and skips cells outside the
     * render area. It must run between the batch begin and end calls in draw.
     */
    private void drawMap(float tile_size, int frame) {
        Iterator iterator = getMap().iterator();
        while (iterator.hasNext()) {
            Position map_position = (Position) iterator.next();
            int tile_index = getMap().tileIndexGet(map_position);
            int tile_group = getMap().tileTeamGet(map_position);
            float draw_x = gameViewport.toStageX(map_position.x);
            float draw_y = gameViewport.toStageY(map_position.y);
            if (gameViewport.isWithinRenderArea(draw_x, draw_y)) {
                renderer().drawTile(tile_index, tile_group, true, draw_x, draw_y, tile_size, frame);
            }
        }
    }

    /**
     * Runs after drawMap, so units are painted over their tiles. Only positions listed in
     * _positionsUnit are visited.
     */
    private void drawUnits(float tile_size, int frame) {
        for (Position unit_position : getMap()._positionsUnit) {
            float draw_x = gameViewport.toStageX(unit_position.x);
            float draw_y = gameViewport.toStageY(unit_position.y);
            if (gameViewport.isWithinRenderArea(draw_x, draw_y)) {
                ZetUnit unit_to_render = getMap().unitGet(unit_position);
                renderer().drawUnitWithInformation(unit_to_render, draw_x, draw_y, frame, tile_size, 0);
            }
        }
    }

    private FileHandle getAutosaveFile() {
        return files().getUserFile(GuiGlobalConst.DIR_MAP + "autosave.aem");
    }

    private void menu() {
        showDialog(dialogMenu);
    }

    /**
     * Only maps whose editor author is null are autosaved, so a map carrying an author, including
     * a downloaded map given one in doOpenMap, never overwrites the autosave. Teams are
     * initialized before the prototype is built. write(false) replaces the file instead of
     * appending. Only ZetSharedException is caught here.
     */
    private void onAutoSave() {
        if (getEditor().getAuthor() == null) {
            getEditor().initializeTeams();
            ZetMapPrototype prototype = getEditor().createMapPrototype();
            try {
                MapUtil.write(getAutosaveFile().write(false), prototype);
            } catch (ZetSharedException ex) {
                context.printException(ex);
            }
        }
    }

    private void switchPane() {
        if (getEditor().getBrushType() == MapEditor.BrushType.TILE) {
            getEditor().setBrushType(MapEditor.BrushType.UNIT);
        } else {
            getEditor().setBrushType(MapEditor.BrushType.TILE);
        }
        selectionPane.updateButtons();
    }

    /**
     * Cycles the selected team through 0 to 5 and wraps: 2 becomes 3, and 5 becomes 0. The team
     * button's unit gets the same value for team and head, and the selection pane is redrawn to
     * match.
     */
    private void switchTeam() {
        int new_team = getEditor().getSelectedTeam();
        if (new_team < 5) {
            new_team++;
        } else {
            new_team = 0;
        }
        getEditor().setSelectedTeam(new_team);
        buttonTeam.getUnit().team = new_team;
        buttonTeam.getUnit().head = new_team;
        selectionPane.updateButtons();
    }

    /**
     * Pushes the editor's current team, brush and mode into the widgets. show needs this after it
     * loads or creates a map.
     */
    private void updateState() {
        buttonTeam.getUnit().team = getEditor().getSelectedTeam();
        buttonTeam.getUnit().head = getEditor().getSelectedTeam();
        selectionPane.updateButtons();
        updateButtonPane();
    }

    @Override
    public void act(float delta) {
        // The viewport updates before super.act so that actors acting this frame see its new
        // position.
        gameViewport.update();
        state_time += delta;
        super.act(delta);
    }

    @Override
    public void draw() {
        int frame = frame();
        float ts = gameViewport.ts();
        // The map is drawn in its own begin/end block, which must end before super.draw so the
        // stage actors paint over the map.
        getBatch().begin();
        drawMap(ts, frame);
        drawUnits(ts, frame);
        getBatch().end();
        super.draw();
    }

    @Override
    public boolean touchDown(int screen_x, int screen_y, int pointer, int button) {
        // Stage actors such as the buttons and dialogs get the touch first. Only the first pointer
        // edits the map; others fall through as unhandled.
        if (super.touchDown(screen_x, screen_y, pointer, button)) return true;
        if (pointer == 0) {
            if (gameViewport.isWithinViewportArea(screen_x, screen_y)) {
                drag_x = screen_x;
                drag_y = screen_y;
                // handles the action to be performed according to the content of current pane
                Vector2 map_position = gameViewport.toMapPosition(screen_x, screen_y);
                // Casting truncates toward zero, so a map coordinate of -0.5 becomes cell 0, not
                // -1.
                int map_x = (int) map_position.x;
                int map_y = (int) map_position.y;

                getEditor().onPress(map_x, map_y);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screen_x, int screen_y, int pointer) {
        if (super.touchDragged(screen_x, screen_y, pointer)) return true;
        if (pointer == 0) {
            if (gameViewport.isWithinViewportArea(screen_x, screen_y)) {
                if (getEditor().getMode() == MapEditor.Mode.MOVE) {
                    // The delta is the previous position minus the current one. Moving the finger
                    // 10 px to the right passes delta_x = -10 to drag.
                    int delta_x = drag_x - screen_x;
                    int delta_y = drag_y - screen_y;
                    gameViewport.drag(delta_x, delta_y);
                } else {
                    Vector2 map_position = gameViewport.toMapPosition(screen_x, screen_y);
                    int map_x = (int) map_position.x;
                    int map_y = (int) map_position.y;
                    getEditor().onDrag(map_x, map_y);
                }
                // Updated in both branches so the next pan delta starts from this event.
                drag_x = screen_x;
                drag_y = screen_y;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int screen_x, int screen_y, int pointer, int button) {
        if (super.touchUp(screen_x, screen_y, pointer, button)) return true;
        if (pointer == 0) {
            // A release outside the viewport area does not reach onRelease. Inside, the buttons
            // are refreshed because a finished stroke may have made undo available.
            if (gameViewport.isWithinViewportArea(screen_x, screen_y)) {
                getEditor().onRelease();
                updateButtonPane();
                return true;
            }
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        state_time = 0;
        // Cleared so a stale file is not kept. doOpenMap sets it again if the autosave opens.
        map_file = null;
        FileHandle autosave = getAutosaveFile();
        if (autosave.exists() && !autosave.isDirectory()) {
            doOpenMap(autosave);
        }
        // A map left in the editor from an earlier visit is kept. A new 9x9 map is created only
        // when there is no map at all.
        if (getMap() == null) {
            // Without an autosave that opens, the screen starts with a 9x9 map focused on its
            // centre cell (4, 4).
            getEditor().createNewMap(9, 9);
            gameViewport.focus(4, 4);
        }
        updateState();
    }

    @Override
    public void pause() {
        // Autosaves whenever the application is paused, as well as when the screen is hidden.
        onAutoSave();
    }

    @Override
    public void hide() {
        onAutoSave();
    }

    @Override
    public void onHandChanged() {
        // The menu button is a ts by ts square in the top corner on the player's hand side: top
        // left for left-handed, top right otherwise.
        if (leftHand) {
            buttonMenu.setBounds(0, getHeight() - ts, ts, ts);
        } else {
            buttonMenu.setBounds(getWidth() - ts, getHeight() - ts, ts, ts);
        }

        // Portrait stacks the selection pane along the bottom and the button pane directly above
        // it. Landscape puts the selection pane on the side away from the hand and the buttons at
        // the bottom on the hand side.
        if (context.portrait) {
            this.selectionPane.setBounds(0, 0, getWidth(), eps);
            this.buttonPane.setBounds(0, 0 + eps, getWidth(), GuiGlobalConst.Sizes.lch() + bpp);
        } else {
            if (leftHand) {
                selectionPane.setBounds(getWidth() - eps - bpp, bpp, eps, getHeight() - bpp * 2);
                buttonPane.setPosition(bpp, 0);
            } else {
                selectionPane.setBounds(bpp, bpp, eps, getHeight() - bpp * 2);
                buttonPane.setPosition(getWidth() - buttonPane.getWidth() - bpp, 0);
            }
        }

        // Only landscape replaces the viewport: it spans the width minus eps and is shifted right
        // by eps when the pane sits on the left. Portrait keeps the existing viewport.
        if (!context.portrait) {
            if (leftHand) {
                gameViewport = new EditorGameViewport(context, 0, 0, (int) (getWidth() - eps), (int) getHeight(), ts * 3);
            } else {
                gameViewport = new EditorGameViewport(context, (int) eps, 0, (int) (getWidth() - eps), (int) getHeight(), ts * 3);
            }
            if (getEditor().getMap() != null) {
                gameViewport.drag(0, 0);
            }
        }
    }

    /**
     * Reads the map from the editor on every call, so a newly loaded or created map is used
     * without rebuilding the viewport.
     */
    private class EditorGameViewport extends GameScreenViewport {

        private EditorGameViewport(ZetApplication context, int x, int y, int w, int h, float margin) {
            super(context, x, y, w, h, margin);
        }

        @Override
        protected ZetMap getMap() {
            return getEditor().getMap();
        }

    }

}
