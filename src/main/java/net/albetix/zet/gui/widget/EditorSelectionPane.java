/*
 * Builds the map editor's palette of tile and unit buttons inside a vertically scrolling table.
 * The constructor creates every button once: tile buttons per tile definition and team variant,
 * and unit buttons per unit definition. updateButtons refills the visible grid for the editor's
 * current brush type and selected team. Clicking a button calls onSelect, which moves the
 * highlight and writes the choice back to the MapEditor. The panel draws its own background and
 * border before its children.
 */
package net.albetix.zet.gui.widget;

import static net.albetix.zet.gui.ZetApplication.ts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.screen.MapEditorScreen;
import net.albetix.zet.gui.util.MapEditor;

public class EditorSelectionPane extends Table {

    /**
     * Indices of the tile definitions kept by the constructor's filter, with one entry per
     * definition however many team variants it has.
     */
    private final Array<Integer> tile_indices = new Array<>();

    /**
     * Keyed by ZetUtility.tileCreate(index, team), so each team variant of a capturable tile has
     * its own button.
     */
    private final ObjectMap<Integer, TileSelectionButton> tile_buttons = new ObjectMap<>();
    /**
     * Keyed by unit index, with one button per unit that setTeam recolours in place.
     */
    private final ObjectMap<Integer, UnitSelectionButton> unit_buttons = new ObjectMap<>();

    private final Table button_pane;

    private final MapEditorScreen screen;

    /**
     * Shared by all selection buttons and attached only to them, so the cast of the event target
     * holds for their clicks.
     */
    private final ClickListener selection_button_listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SelectionButton button = (SelectionButton) event.getTarget();
            onSelect(button.getIndex(), button.getTeam());
        }
    };

    public EditorSelectionPane(MapEditorScreen screen) {
        this.button_pane = new Table();
        this.screen = screen;
        // The portrait layout drops the side padding.
        if (context().portrait) {
            this.padTop(ts / 8f).padBottom(ts / 4f);
        } else {
            this.padLeft(ts / 4f).padRight(ts / 4f).padTop(ts / 8f).padBottom(ts / 4f);
        }
        // Indices 0 to 2, 15 to 37 and 72 upward pass: for example, 10 and 50 are skipped, while
        // 20 and 80 are kept.
        for (int i = 0; i < context().runtime.tiles.length; i++) {
            // only these tile index ranges are offered in the editor
            if (!(i <= 2) && !(15 <= i && i <= 37) && !(72 <= i)) {
                continue;
            }
            // A capturable tile gets a button for each team from 0 to MAX_TEAMS - 1 plus a neutral
            // one; any other tile gets a single TEAM_NULL button.
            if (context().runtime.tiles[i].capturable) {
                for (int j = 0; j < EngineGlobalConst.MAX_TEAMS; j++) {
                    addTileButton(i, j);
                }
                addTileButton(i, EngineGlobalConst.TEAM_NEUTRAL);
            } else {
                addTileButton(i, EngineGlobalConst.TEAM_NULL);
            }
            tile_indices.add(i);
        }
        for (int unit_index = 0; unit_index < context().runtime.units.length; unit_index++) {
            UnitSelectionButton button = new UnitSelectionButton(unit_index);
            button.addListener(selection_button_listener);
            unit_buttons.put(unit_index, button);
        }
        button_pane.center().pad(ts / 8f);
        ScrollPane scroll_pane = new ScrollPane(button_pane);
        // Only vertical scrolling is allowed.
        scroll_pane.setScrollingDisabled(true, false);
        scroll_pane.setFadeScrollBars(false);
        add(scroll_pane);
    }

    /**
     * Clears and refills the grid, so the shown buttons reflect the brush type and selected team
     * only as they were at the last call.
     */
    public void updateButtons() {
        button_pane.clear();
        // A row ends after every columns-th button: with 3 columns, after the 3rd, the 6th and so
        // on.
        int columns = context().portrait ? 8 : 3;
        switch (getEditor().getBrushType()) {
            case TILE:
                Array<TileSelectionButton> buttons = new Array<>();
                for (int index : tile_indices) {
                    // For a capturable tile, only the neutral variant and the selected team's
                    // variant are shown; the hidden team variants keep their buttons in the map.
                    if (context().runtime.tiles[index].capturable) {
                        buttons.add(tile_buttons.get(ZetUtility.tileCreate(index, EngineGlobalConst.TEAM_NEUTRAL)));
                        buttons.add(tile_buttons.get(ZetUtility.tileCreate(index, getEditor().getSelectedTeam())));
                    } else {
                        buttons.add(tile_buttons.get(ZetUtility.tileCreate(index, EngineGlobalConst.TEAM_NULL)));
                    }
                }
                sortTileButtons(buttons);
                int count = 0;
                for (TileSelectionButton button : buttons) {
                    count++;
                    // Highlights are cleared here and restored by the onSelect call after the
                    // loop.
                    button.setSelected(false);
                    if (count % columns == 0) {
                        button_pane.add(button).size(ts + ts / 4f, ts + ts / 4f).row();
                    } else {
                        button_pane.add(button).size(ts + ts / 4f, ts + ts / 4f);
                    }
                }
                int selected_tile = getEditor().getSelectedTile();
                // Splits the editor's stored tile value back into index and team to re-highlight
                // the current choice.
                onSelect(ZetUtility.tileIndex(selected_tile), ZetUtility.tileTeam(selected_tile));
                break;
            case UNIT:
                count = 0;
                // The order follows ObjectMap key iteration, which is not guaranteed to match unit
                // index order.
                for (int unit_index : unit_buttons.keys()) {
                    count++;
                    UnitSelectionButton button = unit_buttons.get(unit_index);
                    // Every unit button is recoloured to the selected team on each rebuild.
                    button.setTeam(getEditor().getSelectedTeam());
                    button.setSelected(false);
                    if (count % columns == 0) {
                        button_pane.add(button).size(ts + ts / 4f, ts + ts / 4f).row();
                    } else {
                        button_pane.add(button).size(ts + ts / 4f, ts + ts / 4f);
                    }
                }
                onSelect(getEditor().getSelectedUnit(), getEditor().getSelectedTeam());
                break;
        }
        button_pane.pack();
    }

    private void addTileButton(int index, int team) {
        TileSelectionButton button = new TileSelectionButton(index);
        button.addListener(selection_button_listener);
        button.setTeam(team);
        tile_buttons.put(ZetUtility.tileCreate(index, team), button);
    }

    private ZetApplication context() {
        return screen.context;
    }

    private MapEditor getEditor() {
        return screen.getEditor();
    }

    /**
     * Unhighlights the button for the editor's previous selection, highlights the new one and
     * stores the choice. The previous value must be a key present in the map, since its button is
     * dereferenced directly. A tile is stored as index << 12 | team, so index 20 with team 3
     * becomes 20 * 4096 + 3 = 81923.
     */
    private void onSelect(int index, int team) {
        switch (getEditor().getBrushType()) {
            case TILE:
                tile_buttons.get(getEditor().getSelectedTile()).setSelected(false);
                tile_buttons.get(ZetUtility.tileCreate(index, team)).setSelected(true);
                getEditor().setSelectedTile(index << 12 | team);
                break;
            case UNIT:
                unit_buttons.get(getEditor().getSelectedUnit()).setSelected(false);
                unit_buttons.get(index).setSelected(true);
                getEditor().setSelectedUnit(index);
                break;
        }
    }

    /**
     * Orders by tile category, then tile index, then team descending, so within one tile the
     * higher team value comes first: team 5 before team 0.
     */
    private void sortTileButtons(Array<TileSelectionButton> buttons) {
        buttons.sort(new Comparator<TileSelectionButton>() {
            @Override
            public int compare(TileSelectionButton o1, TileSelectionButton o2) {
                int i1 = o1.getIndex();
                int i2 = o2.getIndex();
                ZetTileDef t1 = context().runtime.tiles[i1];
                ZetTileDef t2 = context().runtime.tiles[i2];
                int result = Integer.compare(t1.category, t2.category);
                if (result == 0) {
                    result = Integer.compare(i1, i2);
                    if (result == 0) {
                        result = Integer.compare(o2.getTeam(), o1.getTeam());
                    }
                }
                return result;
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws the background first, then the border (top and bottom only in portrait), then the
        // children on top.
        context().renderer.drawRect(getX(), getY(), getWidth(), getHeight(), GuiGlobalConst.COLOR_PANEL_BG);
        if (context().portrait) {
            context().renderer.drawTopBottomBorder(getX(), getY(), getWidth(), getHeight());
        } else {
            context().renderer.drawBorder(getX(), getY(), getWidth(), getHeight());
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Carries the index and team that a click reports. The subclasses' draw methods read selected,
     * and the empty style leaves all drawing to them.
     */
    private class SelectionButton extends Button {

        private final int index;

        private int team = EngineGlobalConst.TEAM_NULL;

        boolean selected = false;

        SelectionButton(int index) {
            this.index = index;
            setStyle(new Button.ButtonStyle());
        }

        int getIndex() {
            return index;
        }

        int getTeam() {
            return team;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }

        void setTeam(int team) {
            this.team = team;
        }

        @Override
        public float getPrefWidth() {
            return ts;
        }

        @Override
        public float getPrefHeight() {
            return ts;
        }
    }

    private class TileSelectionButton extends SelectionButton {

        TileSelectionButton(int index) {
            super(index);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The tile is centred in its cell. When selected, a red square ts/24 larger on each
            // side frames it, so with ts of 48 the frame is 52 by 52.
            float tile_draw_x = getX() + (getWidth() - ts) / 2f;
            float tile_draw_y = getY() + (getHeight() - ts) / 2f;
            if (selected) {
                context().renderer.drawRect(
                        tile_draw_x - ts / 24f, tile_draw_y - ts / 24f,
                        ts + ts / 12f, ts + ts / 12f,
                        Color.RED
                );
            }
            context().renderer.drawTile(
                    getIndex(), getTeam(), false,
                    tile_draw_x, tile_draw_y,
                    ts, screen.frame()
            );
        }
    }

    private class UnitSelectionButton extends SelectionButton {

        private final ZetUnit unit;

        UnitSelectionButton(int index) {
            super(index);
            // A unit instance built once at 0, 0 and reused for every draw.
            this.unit = context().zet.system.createUnit(index, 0, 0);
        }

        @Override
        void setTeam(int team) {
            super.setTeam(team);
            unit.team = team;
            if (!context().runtime.units[unit.index].headless) {
                unit.head = team;
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float unit_draw_x = getX() + (getWidth() - ts) / 2f;
            float unit_draw_y = getY() + (getHeight() - ts) / 2f;
            if (selected) {
                context().renderer.drawRect(
                        unit_draw_x, unit_draw_y,
                        ts, ts,
                        Color.LIGHT_GRAY
                );
            }
            // Applies the editor's selected level on each draw, so a level change shows without a
            // rebuild.
            context().zet.system.setUnitLevel(unit, screen.getEditor().getSelectedLevel());
            context().renderer.drawUnitWithInformation(
                    unit, unit_draw_x, unit_draw_y,
                    0, ts, 0
            );
        }
    }
}
