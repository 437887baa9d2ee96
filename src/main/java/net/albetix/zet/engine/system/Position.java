/*
 * Holds a mutable cell coordinate and serializes it as two ints, x then y, so read must consume
 * them in the order write emits them.
 */
package net.albetix.zet.engine.system;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

/**
 * A map cell. Equality and hash are by value, so copies find each other in sets and maps.
 */
public class Position implements VesSerializable {

    public int x;
    public int y;

    public Position() {
    }

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Position && equals(((Position) o).x, ((Position) o).y);
    }

    @Override
    public int hashCode() {
        // For (2, 5) this gives 67, and (1, 36) also gives 67. Changing x or y while the position
        // is a key in a hash set or map hides it from lookups.
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return toString(x, y);
    }

    /**
     * Lets callers format a coordinate pair without building a Position.
     */
    public static String toString(int x, int y) {
        return "(" + x + ", " + y + ")";
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        x = ves_in.readInt();
        y = ves_in.readInt();
    }

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeInt(x);
        ves_out.writeInt(y);
    }

}
