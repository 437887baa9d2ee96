/*
 * Holds a map's stored form: its width and height, author, int arrays for teams, tiles and units,
 * a recommended gold amount, and per-team player and alliance arrays. write and read handle these
 * in one fixed order.
 */
package net.albetix.zet.engine.persist;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.EngineGlobalConst;

public class ZetMapPrototype implements VesSerializable {

    public int width;
    public int height;
    public String author;
    public int[] teams;
    public int[] tiles;
    public int[] units;
    /**
     * Defaults to -1 until it is set or read.
     */
    public int recommendedGold = -1;

    /**
     * Sized to MAX_TEAMS on construction, but read replaces both arrays with whatever length the
     * stream holds.
     */
    public int[] players = new int[EngineGlobalConst.MAX_TEAMS];
    public int[] alliances = new int[EngineGlobalConst.MAX_TEAMS];

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeInt(width);
        ves_out.writeInt(height);
        ves_out.writeString(author);
        ves_out.writeArray(teams);
        ves_out.writeArray(tiles);
        ves_out.writeArray(units);
        ves_out.writeInt(recommendedGold);
        ves_out.writeArray(players);
        ves_out.writeArray(alliances);
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        width = ves_in.readInt();
        height = ves_in.readInt();
        author = ves_in.readString();
        teams = ves_in.readIntArray();
        tiles = ves_in.readIntArray();
        units = ves_in.readIntArray();
        recommendedGold = ves_in.readInt();
        players = ves_in.readIntArray();
        alliances = ves_in.readIntArray();
    }

}
