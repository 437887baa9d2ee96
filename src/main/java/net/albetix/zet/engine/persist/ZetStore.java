/*
 * Bundles a saved game as two version ints and four byte arrays holding the runtime, map, game and
 * state sections.
 */
package net.albetix.zet.engine.persist;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class ZetStore implements VesSerializable {

    /**
     * map data.
     */
    public byte[] map;

    /**
     * game data.
     */
    public byte[] game;

    /**
     * state data: {state: {code, action, positionSelected, positionStarting, OPA}}
     */
    public byte[] state;

    /**
     * runtime rules.
     */
    public byte[] runtime;
    public int versionCore;
    public int versionShell;

    @Override
    public void read(VesInputStream ves_in) throws IOException {
        versionCore = ves_in.readInt();
        versionShell = ves_in.readInt();
        // The stream order is versions, runtime, map, game, state, which differs from field
        // declaration order. write follows the same sequence.
        runtime = ves_in.readByteArray();
        map = ves_in.readByteArray();
        game = ves_in.readByteArray();
        state = ves_in.readByteArray();
    }

    @Override
    public void write(VesOutputStream ves_out) throws IOException {
        ves_out.writeInt(versionCore);
        ves_out.writeInt(versionShell);
        ves_out.writeArray(runtime);
        ves_out.writeArray(map);
        ves_out.writeArray(game);
        ves_out.writeArray(state);
    }

}
