/*
 * Records a played stage: its code and number, an engine runtime, the action list and a random
 * seed, written in that order. read treats the seed as optional, and any exception while reading
 * it sets seed to -1.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.runtime.ZetRuntime;

public class Walkthrough implements VesSerializable {

    // specification
    public String stageCode;
    public int stageNumber;

    public ZetRuntime runtime;
    public ZetAction[] actions;
    public long seed;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.stageCode = stream.readString();
        this.stageNumber = stream.readInt();
        this.runtime = stream.readSerializable(ZetRuntime.class);
        this.actions = stream.readSerializableArray(ZetAction.class);
        // Lets a stream that ends after the actions still load, with -1 as the seed. write always
        // emits the seed, so data from this class always carries it.
        try {
            this.seed = stream.readLong();
        } catch (Exception ex) {
            this.seed = -1;
        }
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(stageCode);
        stream.writeInt(stageNumber);
        stream.writeSerializable(runtime);
        stream.writeArray(actions);
        stream.writeLong(seed);
    }
}
