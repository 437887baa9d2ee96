/*
 * Keeps the state of a map editing session: the map being edited, the prototype holding team,
 * player, alliance and gold settings, the current mode and brush selection, and a bounded
 * undo/redo history. Pointer input drives edits. onPress opens a ChangeEvent, onPress and onDrag
 * apply the brush or eraser to one cell through doChange and record each real change, and
 * onRelease pushes the event onto the undo queue if it holds anything. undo and redo replay the
 * recorded old or new values cell by cell and move the event between the two queues. Loading,
 * creating or resizing a map replaces it and clears both queues.
 */
package net.albetix.zet.gui.util;

import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.util.DataVerifier;
import net.albetix.zet.engine.util.TileValidator;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.ZetApplication;

public class MapEditor {

    private final ZetApplication context;
    private ZetMapPrototype prototype;
    private Mode mode;
    private ZetMap map;
    private BrushType brush_type;
    /**
     * Tile brush value holding a tile index and team together, which ZetUtility.tileIndex and
     * tileTeam split apart again.
     */
    private int selected_tile;
    private int selected_team;
    private int selected_unit;
    private int selected_level;
    /**
     * Last cell handled, so onDrag can ignore repeated events on the same cell.
     */
    private int pointer_map_x, pointer_map_y;

    /**
     * The newest event sits at the front of each queue, so removeFirst always takes the most
     * recent one.
     */
    private final LinkedList<ChangeEvent> redo_queue;
    private final LinkedList<ChangeEvent> undo_queue;
    /**
     * Event being built by the current press and drag. It is created in onPress, so a press must
     * come before onDrag and onRelease.
     */
    private ChangeEvent change_event;

    public MapEditor(ZetApplication context) {
        this.mode = Mode.BRUSH;
        this.brush_type = BrushType.TILE;
        this.selected_tile = 4095;
        this.selected_unit = 0;
        this.selected_team = 0;
        this.selected_level = 0;
        this.context = context;
        this.redo_queue = new LinkedList<>();
        this.undo_queue = new LinkedList<>();
    }

    public boolean canRedo() {
        return redo_queue.size() > 0;
    }

    public boolean canUndo() {
        return undo_queue.size() > 0;
    }

    /**
     * Builds a prototype from the current map, then adds the gold value, its own copy of the
     * enabled team list, and the player and alliance setting for every team slot.
     */
    public ZetMapPrototype createMapPrototype() {
        ZetMapPrototype map_prototype = getMap().toPrototype();
        map_prototype.recommendedGold = getRecommendedGold();
        map_prototype.teams = new int[prototype.teams.length];
        System.arraycopy(prototype.teams, 0, map_prototype.teams, 0, prototype.teams.length);
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            map_prototype.players[i] = getPlayer(i);
            map_prototype.alliances[i] = getAlliance(i);
        }
        return map_prototype;
    }

    /**
     * Starts an empty map with no history. Every team slot starts with player 0 and alliance -1.
     */
    public void createNewMap(int width, int height) {
        this.map = new ZetMap().init(width, height);
        this.redo_queue.clear();
        this.undo_queue.clear();
        this.prototype = new ZetMapPrototype();
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            this.prototype.players[i] = 0;
            this.prototype.alliances[i] = -1;
        }
    }

    public int getAlliance(int team) {
        return prototype.alliances[team];
    }

    public String getAuthor() {
        return prototype.author;
    }

    public BrushType getBrushType() {
        return brush_type;
    }

    public ZetMap getMap() {
        return map;
    }

    public Mode getMode() {
        return mode;
    }

    public int getPlayer(int team) {
        return prototype.players[team];
    }

    public int getRecommendedGold() {
        return prototype.recommendedGold;
    }

    public int getSelectedTile() {
        return selected_tile;
    }

    public int getSelectedUnit() {
        return selected_unit;
    }

    public int getSelectedTeam() {
        return selected_team;
    }

    public int getSelectedLevel() {
        return selected_level;
    }

    /**
     * Rebuilds the enabled team list from the map. Tile teams are added only when checkPlayerTeam
     * accepts them, while unit teams are added unchecked. The set drops duplicates, and the array
     * order follows HashSet iteration, not team number.
     */
    public void initializeTeams() {
        Set<Integer> teams = new HashSet<>(6);
        for (int x = 0; x < getMap().width; x++) {
            for (int y = 0; y < getMap().height; y++) {
                int team = getMap().tileTeamGet(x, y);
                if (getDataVerifier().checkPlayerTeam(team)) {
                    teams.add(team);
                }
                ZetUnit unit = getMap().unitGet(x, y);
                if (unit != null) {
                    teams.add(unit.team);
                }
            }
        }
        prototype.teams = new int[teams.size()];
        int i = 0;
        for (int team : teams) {
            prototype.teams[i] = team;
            i++;
        }
    }

    /**
     * Linear scan of the team list built by initializeTeams or loaded with the prototype.
     */
    public boolean isTeamEnabled(int team) {
        for (int enabled_team : prototype.teams) {
            if (enabled_team == team) return true;
        }
        return false;
    }

    /**
     * Verifies the prototype before building the map from it. History is cleared because recorded
     * changes refer to the previous map.
     */
    public void load(ZetMapPrototype prototype) {
        getDataVerifier().verifyMapPrototype(prototype);
        this.map = zet().system.createMap(prototype);
        this.redo_queue.clear();
        this.undo_queue.clear();
        this.prototype = prototype;
    }

    /**
     * Cycles through 0 to level_cap inclusive. With level_cap 2 the level goes 0, 1, 2, 0.
     */
    public void loopSelectedLevel(int level_cap) {
        if (selected_level < level_cap) {
            selected_level++;
        } else {
            selected_level = 0;
        }
    }

    public void onPress(int x, int y) {
        pointer_map_x = x;
        pointer_map_y = y;
        change_event = new ChangeEvent();
        doChange(x, y);
    }

    public void onDrag(int x, int y) {
        // Dragging within one cell fires repeatedly. Only entering a different cell applies the
        // brush, so a cell is changed once per visit.
        if (x != pointer_map_x || y != pointer_map_y) {
            pointer_map_x = x;
            pointer_map_y = y;
            doChange(x, y);
        }
    }

    public void onRelease() {
        // Events with no changes, such as a press in MOVE mode, are not stored. When ten events
        // are already held, the oldest one at the back is dropped first.
        if (change_event.changes.size > 0) {
            if (undo_queue.size() >= 10) {
                undo_queue.removeLast();
            }
            undo_queue.addFirst(change_event);
        }
    }

    /**
     * Reapplies the newest undone event and returns it to the front of the undo queue.
     */
    public void redo() {
        if (canRedo()) {
            ChangeEvent event = redo_queue.removeFirst();
            for (Change change : event.changes) {
                change.redo();
            }
            undo_queue.addFirst(event);
        }
    }

    /**
     * Grows each side by the given count, or shrinks it when the count is negative. With left -2,
     * old columns 0 and 1 map to -2 and -1, fail boundsCheck and are dropped. Surviving unit
     * objects are moved into the new map with their positions updated.
     */
    public void resize(int top, int bottom, int left, int right) {
        ZetMap new_map = new ZetMap().init(getMap().width + left + right, getMap().height + top + bottom);
        // copy terrain and units
        for (int x = 0; x < getMap().width; x++) {
            for (int y = 0; y < getMap().height; y++) {
                int new_x = x + left;
                int new_y = y + top;
                if (new_map.boundsCheck(new_x, new_y)) {
                    new_map.tileIndexSet(new_x, new_y, getMap().tileIndexGet(x, y));
                    new_map.tileTeamSet(new_x, new_y, getMap().tileTeamGet(x, y));
                    ZetUnit unit = getMap().unitGet(x, y);
                    if (unit != null) {
                        unit.position.set(new_x, new_y);
                        new_map.unitAdd(unit);
                    }
                }
            }
        }
        // validate tile
        for (int x = 0; x < new_map.width; x++) {
            for (int y = 0; y < new_map.height; y++) {
                // Every cell is validated once all tiles are copied, including newly added border
                // cells.
                getTileValidator().validate(new_map, x, y);
            }
        }
        this.map = new_map;
        // Recorded changes hold the old coordinates, which no longer match after a shift, so
        // history is dropped.
        this.redo_queue.clear();
        this.undo_queue.clear();
    }

    /**
     * Reverts the newest event and moves it to the front of the redo queue.
     */
    public void undo() {
        if (canUndo()) {
            ChangeEvent event = undo_queue.removeFirst();
            for (Change change : event.changes) {
                change.undo();
            }
            redo_queue.addFirst(event);
        }
    }

    public void setAlliance(int team, int alliance) {
        prototype.alliances[team] = alliance;
    }

    public void setBrushType(BrushType brush_type) {
        this.brush_type = brush_type;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPlayer(int team, int player) {
        prototype.players[team] = player;
    }

    public void setRecommendedGold(int recommended_gold) {
        this.prototype.recommendedGold = recommended_gold;
    }

    /**
     * Also recolours the selected tile. When that tile is capturable and already owned by a team,
     * it is rebuilt with the same index and the new team. Tiles with TEAM_NULL keep it.
     */
    public void setSelectedTeam(int team) {
        selected_team = team;
        int tile_index = ZetUtility.tileIndex(selected_tile);
        int tile_team = ZetUtility.tileTeam(selected_tile);
        if (zet().system.runtime.tiles[tile_index].capturable && tile_team != EngineGlobalConst.TEAM_NULL) {
            selected_tile = ZetUtility.tileCreate(tile_index, selected_team);
        }
    }

    public void setSelectedTile(int tile) {
        this.selected_tile = tile;
    }

    public void setSelectedUnit(int unit) {
        this.selected_unit = unit;
    }

    public enum Mode {
        ERASE, BRUSH, MOVE
    }

    public enum BrushType {
        TILE, UNIT
    }

    private DataVerifier getDataVerifier() {
        return zet().system.dataVerifier;
    }

    private class Change {

        /**
         * TILE changes keep index and team together in the value fields and pass -1 for the team
         * fields. UNIT changes use a value of -1 for an empty cell.
         */
        public final BrushType type;
        final int map_x, map_y;
        final int new_value, old_value;
        final int new_team, old_team;
        final int new_level, old_level;

        /**
         * Form without levels. Both the new and old level are 0.
         */
        Change(BrushType type, int map_x, int map_y,
               int new_value, int new_team, int old_value, int old_team) {
            this(type, map_x, map_y, new_value, new_team, 0, old_value, old_team, 0);
        }

        Change(BrushType type, int map_x, int map_y,
               int new_value, int new_team, int new_level,
               int old_value, int old_team, int old_level) {
            this.type = type;
            this.map_x = map_x;
            this.map_y = map_y;
            this.new_value = new_value;
            this.new_team = new_team;
            this.new_level = new_level;
            this.old_value = old_value;
            this.old_team = old_team;
            this.old_level = old_level;
        }

        /**
         * The unit cell is cleared first because createUnit does nothing on an occupied cell.
         */
        void redo() {
            switch (type) {
                case TILE:
                    setTile(ZetUtility.tileIndex(new_value), ZetUtility.tileTeam(new_value), map_x, map_y);
                    break;
                case UNIT:
                    if (new_value >= 0) {
                        removeUnit(map_x, map_y);
                        createUnit(new_value, new_team, new_level, map_x, map_y);
                    } else {
                        removeUnit(map_x, map_y);
                    }
                    break;
            }
        }

        /**
         * Mirrors redo using the old values. A recorded old value of -1 leaves the cell empty.
         */
        void undo() {
            switch (type) {
                case TILE:
                    setTile(ZetUtility.tileIndex(old_value), ZetUtility.tileTeam(old_value), map_x, map_y);
                    break;
                case UNIT:
                    if (old_value >= 0) {
                        removeUnit(map_x, map_y);
                        createUnit(old_value, old_team, old_level, map_x, map_y);
                    } else {
                        removeUnit(map_x, map_y);
                    }
                    break;
            }
        }

    }

    private class ChangeEvent {
        final Array<Change> changes = new Array<>();
    }

    /**
     * Places a unit only on an empty cell, at the given cell and with the team set after creation.
     */
    private void createUnit(int unit, int team, int level, int map_x, int map_y) {
        if (getMap().unitGet(map_x, map_y) == null) {
            ZetUnit new_unit = zet().system.createUnit(unit, team, level);
            new_unit.position.set(map_x, map_y);
            new_unit.team = team;
            getMap().unitAdd(new_unit);
        }
    }

    private void doChange(int map_x, int map_y) {
        // A new brush or eraser edit starts a new branch of history, so redo steps are dropped.
        if (mode != Mode.MOVE && redo_queue.size() > 0) {
            redo_queue.clear();
        }
        if (mode == Mode.BRUSH) {
            switch (brush_type) {
                case TILE:
                    // Combines the cell's index and team in the same form as selected_tile, so the
                    // two compare as one value. Repainting an identical tile records nothing.
                    int old_tile = ZetUtility.tileCreate(getMap().tileIndexGet(map_x, map_y), getMap().tileTeamGet(map_x, map_y));
                    if (selected_tile != old_tile) {
                        setTile(ZetUtility.tileIndex(selected_tile), ZetUtility.tileTeam(selected_tile), map_x, map_y);
                        change_event.changes.add(new Change(BrushType.TILE, map_x, map_y, selected_tile, -1, old_tile, -1));
                    }
                    break;
                case UNIT:
                    ZetUnit old_unit = getMap().unitGet(map_x, map_y);
                    // Replaces the unit only when the cell is empty or holds a different unit
                    // index. A unit with the same index is kept even if its team or level differ.
                    // An empty cell is recorded as index -1, TEAM_NULL and level 0, so undo
                    // removes the new unit.
                    if (old_unit == null || selected_unit != old_unit.index) {
                        int old_unit_index = old_unit == null ? -1 : old_unit.index;
                        int old_unit_team = old_unit == null ? EngineGlobalConst.TEAM_NULL : old_unit.team;
                        int old_unit_level = old_unit == null ? 0 : old_unit._level;
                        removeUnit(map_x, map_y);
                        createUnit(selected_unit, selected_team, selected_level, map_x, map_y);
                        change_event.changes.add(new Change(BrushType.UNIT,
                                map_x, map_y, selected_unit, selected_team, selected_level,
                                old_unit_index, old_unit_team, old_unit_level));
                    }
                    break;
            }
        }
        if (mode == Mode.ERASE) {
            switch (brush_type) {
                case TILE:
                    int old_value = getMap().tileIndexGet(map_x, map_y);
                    int old_team = getMap().tileTeamGet(map_x, map_y);
                    // Cells with index 0 are skipped, so erasing them records nothing. Other cells
                    // are set to index 0 with TEAM_NULL.
                    if (old_value > 0) {
                        setTile(0, EngineGlobalConst.TEAM_NULL, map_x, map_y);
                        change_event.changes.add(new Change(BrushType.TILE,
                                map_x, map_y, 4095, -1, ZetUtility.tileCreate(old_value, old_team), -1));
                    }
                    break;
                case UNIT:
                    ZetUnit old_unit = getMap().unitGet(map_x, map_y);
                    // The removed unit's index, team and level are kept so undo can recreate it.
                    if (old_unit != null) {
                        removeUnit(map_x, map_y);
                        change_event.changes.add(new Change(BrushType.UNIT,
                                map_x, map_y, -1, EngineGlobalConst.TEAM_NULL, 0, old_unit.index, old_unit.team, old_unit._level));
                    }
                    break;
            }
        }
    }

    private void removeUnit(int map_x, int map_y) {
        if (getMap().unitGet(map_x, map_y) != null) {
            getMap().unitRemove(map_x, map_y);
        }
    }

    /**
     * Writes the index and team, then lets the tile validator check the area around the cell.
     */
    private void setTile(int index, int team, int map_x, int map_y) {
        getMap().tileIndexSet(map_x, map_y, index);
        getMap().tileTeamSet(map_x, map_y, team);
        getTileValidator().validateAround(map, map_x, map_y);
    }

    private TileValidator getTileValidator() {
        return zet().system.tileValidator;
    }

    private Zet zet() {
        return context.zet;
    }

}
