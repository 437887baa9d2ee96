/*
 * Holds the rule tables, tile definitions and unit definitions, serialized as two arrays with
 * tiles first.
 */
package net.albetix.zet.engine.runtime;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class ZetRuntime implements VesSerializable {

    public ZetTileDef[] tiles;
    public ZetUnitDef[] units;

    public void set(ZetRuntime rules) {
        // Array clone copies only references, so the arrays are separate but the ZetTileDef and
        // ZetUnitDef objects stay shared with rules. rules and both of its arrays must be
        // non-null.
        this.tiles = rules.tiles.clone();
        this.units = rules.units.clone();
    }

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        tiles = ves_in.readSerializableArray(ZetTileDef.class);
        units = ves_in.readSerializableArray(ZetUnitDef.class);
    }

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeArray(tiles);
        ves_out.writeArray(units);
    }

}
