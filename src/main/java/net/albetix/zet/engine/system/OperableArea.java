/*
 * Holds a per-cell movement grid, two sets of positions and an ordered position path, and saves
 * and restores them through the Ves stream format. resize allocates the grid and clears
 * everything. reset refills the grid with Integer.MIN_VALUE and empties the three collections.
 * read and write exchange the same fields in the same order: the grid first, then each collection
 * as a count followed by its positions.
 */
package net.albetix.zet.engine.system;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class OperableArea implements VesSerializable {

    /**
     * Indexed [x][y], since resize allocates width arrays of height entries. Integer.MIN_VALUE is
     * the cleared value.
     */
    public int[][] MOV_MAP;
    public final Set<Position> positionsMove = new HashSet<>();
    public final List<Position> positionsMovePath = new ArrayList<>();
    public final Set<Position> positionsAction = new HashSet<>();

    public void resize(int width, int height) {
        MOV_MAP = new int[width][height];
        reset(true);
    }

    /**
     * Without force it runs only when positionsMove is non-empty, so an area with action positions
     * but no move positions keeps them. Nothing happens before the grid has been allocated.
     */
    public void reset(boolean force) {
        if (MOV_MAP != null && (force || positionsMove.size() > 0)) {
            for (int[] ints : MOV_MAP) {
                Arrays.fill(ints, Integer.MIN_VALUE);
            }
            positionsMove.clear();
            positionsMovePath.clear();
            positionsAction.clear();
        }
    }

    /**
     * The order must match write: grid, move set, path, action set. Each collection is cleared
     * before it is filled. The path list keeps its saved order, while the HashSets keep none.
     */
    @Override
    public void read(VesInputStream vi) throws IOException {
        MOV_MAP = vi.readObject(int[][].class);
        int move = vi.readInt();
        positionsMove.clear();
        for (int i = 0; i < move; i++) {
            Position pos = vi.readSerializable(Position.class);
            positionsMove.add(pos);
        }
        int path = vi.readInt();
        positionsMovePath.clear();
        for (int i = 0; i < path; i++) {
            Position pos = vi.readSerializable(Position.class);
            positionsMovePath.add(pos);
        }
        int action = vi.readInt();
        positionsAction.clear();
        for (int i = 0; i < action; i++) {
            Position pos = vi.readSerializable(Position.class);
            positionsAction.add(pos);
        }
    }

    @Override
    public void write(VesOutputStream vo) throws IOException {
        vo.writeObject(MOV_MAP);
        vo.writeInt(positionsMove.size());
        for (Position position: positionsMove) {
            vo.writeSerializable(position);
        }
        vo.writeInt(positionsMovePath.size());
        for (Position position: positionsMovePath) {
            vo.writeSerializable(position);
        }
        vo.writeInt(positionsAction.size());
        for (Position position: positionsAction) {
            vo.writeSerializable(position);
        }
    }
}
