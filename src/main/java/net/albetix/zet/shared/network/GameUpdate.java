/*
 * Carries a change to a game: a status, a timeout value, the player assignments and a batch of
 * actions, written and read in that order.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.ZetAction;

public class GameUpdate implements VesSerializable {

    public GameStatus status;

    public long timeoutMillis;
    public PlayerAssign[] assignments;

    /**
     * Each ZetAction entry serializes itself through the array call, so its layout is nested
     * inside this one after the assignments.
     */
    public ZetAction[] actions;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.status = stream.readEnum(GameStatus.class);
        this.timeoutMillis = stream.readLong();
        this.assignments = stream.readSerializableArray(PlayerAssign.class);
        this.actions = stream.readSerializableArray(ZetAction.class);
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeEnum(status);
        stream.writeLong(timeoutMillis);
        stream.writeArray(assignments);
        stream.writeArray(actions);
    }
}
