/*
 * Walks the four orthogonal neighbours of a cell in the order (x+1,y), (x,y+1), (x-1,y), (x,y-1).
 */
package net.albetix.zet.engine.system;

public class AdjacentPositions {

    private static final int[] X_DIRECTIONS = new int[]{1, 0, -1, 0};
    private static final int[] Y_DIRECTIONS = new int[]{0, 1, 0, -1};

    private final int x;
    private final int y;

    private int index;

    public AdjacentPositions(Position position) {
        this(position.x, position.y);
    }

    public AdjacentPositions(int x, int y) {
        this.x = x;
        this.y = y;
        this.index = 0;
    }

    /**
     * Expected loop: check hasNext, read getX and getY, then call next. After the fourth next,
     * getX and getY would index past the direction arrays.
     */
    public boolean hasNext() {
        return index < 4;
    }

    public void next() {
        index++;
    }

    /**
     * There is no map bounds check. From (0,0), the third neighbour is (-1,0).
     */
    public int getX() {
        return x + X_DIRECTIONS[index];
    }

    public int getY() {
        return y + Y_DIRECTIONS[index];
    }

}
