/*
 * Stores a match grid as three [x][y] arrays, packed tile words, packed tomb words and unit
 * references. It keeps caches in step with them: one shared Position per cell, the set of occupied
 * cells, the set of cells with a tomb, and a unit count per team. Coordinate-taking mutators check
 * bounds and do nothing out of range, while getters return MAP_NULL, TEAM_NULL or null. The unit
 * and tomb methods update the caches themselves. Only width, height and the three arrays are
 * serialized; read rebuilds the caches.
 */
package net.albetix.zet.engine.game;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetUtility;

public class ZetMap implements Iterable<Position>, VesSerializable {

    /**
     * Returned for a null Position by the index and tomb getters and for an out-of-bounds cell by
     * tileIndexGet; tileTeamGet and the coordinate form of tombTeamGet return TEAM_NULL instead.
     */
    public static final int MAP_NULL = -1;

    /**
     * Each word packs a tile index above bit 12 and a 12-bit team in the low bits; e.g. index 3
     * with team 2 is (3 << 12) | 2 = 12290.
     */
    private int[][] tiles;
    /**
     * Same layout with the remaining rounds above bit 12; -1 means no tomb, since -1 >> 12 is
     * still -1.
     */
    private int[][] tombs;
    private ZetUnit[][] units;

    private Position[][] _positionsMap;

    /**
     * Indexed by team number, so adding, removing or retagging a unit whose team lies outside
     * 0..MAX_TEAMS-1 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] _unitCounts;
    public final Set<Position> _positionsUnit;
    public final Set<Position> _positionsTomb;

    public int width;
    public int height;

    public ZetMap() {
        this._unitCounts = new int[EngineGlobalConst.MAX_TEAMS];
        this._positionsUnit = new HashSet<>();
        this._positionsTomb = new HashSet<>();
    }

    public boolean boundsCheck(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    /**
     * Retrieve ZetUnit that represents the commander of the selected team from
     * the map.
     *
     * @param team the team to be inquired about.
     * @return ZetUnit if a commander unit with the selected team exists, or null
     * if it doesn't.
     */

    public ZetUnit commanderGet(int team) {
        // Scans only occupied cells; if a team has several commanders, which one comes back
        // depends on hash-set order.
        for (Position position : _positionsUnit) {
            ZetUnit unit = unitGet(position);
            if (unit.commander && unit.team == team) return unit;
        }
        return null;
    }

    /**
     * Clear all tiles belonging to the selected team, and all units of the team.
     *
     * @param team the team to be cleared.
     */

    public void destroy(int team) {
        // Walks every cell rather than the unit set, so removing units does not disturb the
        // iteration; tombs of the team are left in place.
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            Position position = iterator.next();
            if (tileTeamGet(position) == team) {
                tileTeamSet(position, EngineGlobalConst.TEAM_NEUTRAL);
            }
            ZetUnit unit = unitGet(position);
            if (unit != null && unit.team == team) {
                unitRemove(position);
            }
        }
    }

    /**
     * Either this or read must run before the other methods, since the arrays are created here.
     * Each tile starts as 4095, which decodes to index 0 with a team field of 0xfff, and each tomb
     * starts as -1.
     */
    public ZetMap init(int width, int height) {
        this.width = width;
        this.height = height;

        this.tiles = new int[width][height];
        this.tombs = new int[width][height];
        this.units = new ZetUnit[width][height];
        this._positionsMap = new Position[width][height];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tiles[x][y] = 4095;
                tombs[x][y] = -1;
                _positionsMap[x][y] = new Position(x, y);
            }
        }

        return this;
    }

    public Position positionGet(ZetUnit unit) {
        return unit == null ? null : positionGet(unit.position.x, unit.position.y);
    }

    public Position positionGet(int x, int y) {
        if (boundsCheck(x, y)) return _positionsMap[x][y];
        else return null;
    }

    // tile queries.

    public int tileIndexGet(Position p) {
        return p == null ? MAP_NULL : tileIndexGet(p.x, p.y);
    }

    public int tileIndexGet(int x, int y) {
        if (boundsCheck(x, y)) {
            return tiles[x][y] >> 12;
        } else {
            return MAP_NULL;
        }
    }

    public void tileIndexSet(Position p, int index) {
        if (p != null) tileIndexSet(p.x, p.y, index);
    }

    public void tileIndexSet(int x, int y, int index) {
        if (boundsCheck(x, y)) {
            // Replaces the bits above 12 and keeps the low 12 team bits; e.g. a word of 2 set to
            // index 3 becomes 12290.
            tiles[x][y] = (index << 12) | (tiles[x][y] & 0xfff);
        }
    }

    public void tileSet(int x, int y, int value) {
        if (boundsCheck(x, y)) {
            tiles[x][y] = value;
        }
    }

    public int tileTeamGet(Position p) {
        return p == null ? EngineGlobalConst.TEAM_NULL : tileTeamGet(p.x, p.y);
    }

    public int tileTeamGet(int x, int y) {
        if (boundsCheck(x, y)) {
            return tiles[x][y] & 0xfff;
        } else {
            return EngineGlobalConst.TEAM_NULL;
        }
    }

    public void tileTeamSet(Position p, int team) {
        if (p != null) tileTeamSet(p.x, p.y, team);
    }

    public void tileTeamSet(int x, int y, int team) {
        if (boundsCheck(x, y)) {
            // Shifting right then left clears the low 12 bits before the team is ORed in; a team
            // wider than 12 bits would overlap the index bits.
            tiles[x][y] = team | (tiles[x][y] >> 12 << 12);
        }
    }

    // tomb ops

    public boolean tombCheck(Position p) {
        return p != null && tombCheck(p.x, p.y);
    }

    public boolean tombCheck(int x, int y) {
        // Any rounds value of 0 or more counts as a tomb, so a tomb with 0 rounds left exists
        // until the next tombUpdate for its team.
        return tombRoundsGet(x, y) > -1;
    }

    public int tombRoundsGet(Position p) {
        return p == null ? MAP_NULL : tombRoundsGet(p.x, p.y);
    }

    public int tombRoundsGet(int x, int y) {
        if (boundsCheck(x, y)) {
            return tombs[x][y] >> 12;
        }
        return -1;
    }

    public int tombTeamGet(Position p) {
        return p == null ? MAP_NULL : tombTeamGet(p.x, p.y);
    }

    public int tombTeamGet(int x, int y) {
        if (boundsCheck(x, y)) {
            return tombs[x][y] & 0xfff;
        } else {
            return EngineGlobalConst.TEAM_NULL;
        }
    }

    /**
     * Negative rounds become -1, which reads back as no tomb; e.g. rounds 2 and team 1 store 8193.
     * The tomb set changes only when a cell switches between having and not having a tomb, so
     * overwriting a tomb keeps its single entry.
     */
    public void tombSet(int x, int y, int rounds, int team) {
        if (rounds < 0) {
            rounds = -1;
        }
        if (boundsCheck(x, y)) {
            int oldRounds = tombs[x][y] >> 12;
            tombs[x][y] = team | (rounds << 12);
            if (oldRounds == -1 && rounds >= 0) {
                _positionsTomb.add(positionGet(x, y));
            }
            if (oldRounds >= 0 && rounds == -1) {
                _positionsTomb.remove(positionGet(x, y));
            }
        }
    }

    /**
     * Ages only tombs of the given team by one round; a tomb at 0 rounds is reset to -1 and
     * dropped through the iterator, avoiding ConcurrentModificationException. E.g. 1 round becomes
     * 0 and stays, and the next call removes it.
     */
    public void tombUpdate(int team) {
        java.util.Iterator<Position> iterator = _positionsTomb.iterator();
        while (iterator.hasNext()) {
            Position p = iterator.next();
            int tomb = tombs[p.x][p.y];
            int tombTeam = tomb & 0xfff;
            if (tombTeam == team) {
                int rounds = (tomb >> 12) - 1;
                if (rounds < 0) {
                    tombs[p.x][p.y] = -1;
                    iterator.remove();
                } else {
                    tombs[p.x][p.y] = (rounds << 12) | team;
                }
            }
        }
    }

    // prototype

    public ZetMapPrototype toPrototype() {
        // Tiles are copied in iterator order, so cell (x, y) lands at x * height + y; each unit
        // takes five ints (index, team, _level, x, y), in hash-set order.
        ZetMapPrototype prototype = new ZetMapPrototype();
        prototype.width = this.width;
        prototype.height = this.height;

        // write tiles
        prototype.tiles = new int[width * height];
        int ti = 0;
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            Position p = iterator.next();
            prototype.tiles[ti] = tiles[p.x][p.y];
            ti++;
        }

        // write units
        prototype.units = new int[_positionsUnit.size() * 5];
        int ui = 0;
        for (Position p : _positionsUnit) {
            ZetUnit unit = units[p.x][p.y];
            prototype.units[ui] = unit.index;
            prototype.units[ui + 1] = unit.team;
            prototype.units[ui + 2] = unit._level;
            prototype.units[ui + 3] = p.x;
            prototype.units[ui + 4] = p.y;
            ui += 5;
        }

        return prototype;
    }

    // unit ops

    public boolean unitAdd(ZetUnit unit) {
        return unit != null && unitAdd(unit, unit.position.x, unit.position.y);
    }

    /**
     * Fails without changes when the unit is null or the cell is out of bounds or occupied; on
     * success the unit's position, the set entry and the team count change together.
     */
    public boolean unitAdd(ZetUnit unit, int x, int y) {
        if (unit != null && boundsCheck(x, y) && units[x][y] == null) {
            unit.position.set(x, y);
            units[x][y] = unit;
            _positionsUnit.add(positionGet(x, y));
            _unitCounts[unit.team] += 1;
            return true;
        } else {
            return false;
        }
    }

    public int unitCount(int team) {
        return ZetUtility.arrayGet(_unitCounts, team, 0);
    }

    /**
     * Linear scan comparing codes with Objects.equals; a null code returns null at once, so a unit
     * with a null code is never found here.
     */
    public ZetUnit unitGet(String code) {
        if (code != null) {
            for (Position p : _positionsUnit) {
                ZetUnit unit = unitGet(p);
                if (Objects.equals(unit.code, code)) {
                    return unit;
                }
            }
        }
        return null;
    }

    public ZetUnit unitGet(Position p) {
        return p == null ? null : unitGet(p.x, p.y);
    }

    public ZetUnit unitGet(int x, int y) {
        return boundsCheck(x, y) ? units[x][y] : null;
    }

    /**
     * The team count stays as it is because only the location changes; fails without changes if
     * the source is empty or the target is out of bounds or occupied.
     */
    public boolean unitMove(int fromX, int fromY, int toX, int toY) {
        ZetUnit unit = unitGet(fromX, fromY);
        if (unit != null && boundsCheck(toX, toY) && unitGet(toX, toY) == null) {
            units[fromX][fromY] = null;
            _positionsUnit.remove(positionGet(fromX, fromY));
            unit.position.set(toX, toY);
            units[toX][toY] = unit;
            _positionsUnit.add(positionGet(toX, toY));
            return true;
        } else {
            return false;
        }
    }

    public ZetUnit unitRemove(Position p) {
        return p == null ? null : unitRemove(p.x, p.y);
    }

    /**
     * Returns the removed unit, or null for an empty or out-of-bounds cell; the count and unit set
     * change only when a unit was present.
     */
    public ZetUnit unitRemove(int x, int y) {
        if (boundsCheck(x, y)) {
            ZetUnit unit = units[x][y];
            units[x][y] = null;
            if (unit != null) {
                _unitCounts[unit.team] -= 1;
                _positionsUnit.remove(unit.position);
            }
            return unit;
        }
        return null;
    }

    public void unitTeamSet(int x, int y, int team) {
        ZetUnit unit = unitGet(x, y);
        if (unit != null) {
            _unitCounts[unit.team] -= 1;
            unit.team = team;
            _unitCounts[unit.team] += 1;
        }
    }

    @Override
    public Iterator iterator() {
        return new Iterator();
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        width = stream.readInt();
        height = stream.readInt();

        tiles = stream.readObject(int[][].class);
        tombs = stream.readObject(int[][].class);
        units = stream.readObject(ZetUnit[][].class);

        // The caches are rebuilt by adding to the existing sets and counts without clearing them
        // first, so this should run on a freshly constructed map.
        _positionsMap = new Position[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                _positionsMap[x][y] = new Position(x, y);
                ZetUnit unit = unitGet(x, y);
                if (unit != null) {
                    _positionsUnit.add(positionGet(unit));
                    _unitCounts[unit.team] += 1;
                }
                if (tombRoundsGet(x, y) >= 0) {
                    _positionsTomb.add(positionGet(x, y));
                }
            }
        }
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeInt(width);
        stream.writeInt(height);

        stream.writeObject(tiles);
        stream.writeObject(tombs);
        stream.writeObject(units);
    }

    /**
     * Visits every cell column by column, with x = cursor / height and y = cursor % height; e.g.
     * with height 3, cursor 4 gives (1, 1). The size is fixed when the iterator is created.
     */
    public class Iterator implements java.util.Iterator<Position> {

        private int cursor;
        private int size;

        private Iterator() {
            this.cursor = 0;
            this.size = width * height;
        }

        public boolean hasNext() {
            return cursor < size;
        }

        public void remove() {
            // not supported.
        }

        public Position next() {
            int x = cursor / height;
            int y = cursor % height;
            cursor = cursor + 1;
            return positionGet(x, y);
        }

    }

}
