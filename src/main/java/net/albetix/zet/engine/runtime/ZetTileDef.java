/*
 * Stores the definition values of one tile kind as booleans, ints and an int animation array, and
 * streams them field by field.
 */
package net.albetix.zet.engine.runtime;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class ZetTileDef implements VesSerializable {

    public boolean land;
    public int type;
    public int top;
    public int defence;
    public int recovery;
    public int movement_point;
    public boolean capturable;
    public int destroyed_tile;
    public int repaired_tile;
    public int[] animations;
    public int category;

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        // write and read handle the eleven fields in declaration order, from land first to
        // category last, so any change must be mirrored in both methods to keep stored rules
        // readable.
        ves_out.writeBoolean(land);
        ves_out.writeInt(type);
        ves_out.writeInt(top);
        ves_out.writeInt(defence);
        ves_out.writeInt(recovery);
        ves_out.writeInt(movement_point);
        ves_out.writeBoolean(capturable);
        ves_out.writeInt(destroyed_tile);
        ves_out.writeInt(repaired_tile);
        ves_out.writeArray(animations);
        ves_out.writeInt(category);
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        land = ves_in.readBoolean();
        type = ves_in.readInt();
        top = ves_in.readInt();
        defence = ves_in.readInt();
        recovery = ves_in.readInt();
        movement_point = ves_in.readInt();
        capturable = ves_in.readBoolean();
        destroyed_tile = ves_in.readInt();
        repaired_tile = ves_in.readInt();
        animations = ves_in.readIntArray();
        category = ves_in.readInt();
    }
}
