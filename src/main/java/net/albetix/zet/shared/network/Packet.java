/*
 * Network message: a ZetBundle of key/value entries plus an integer code. The fluent methods set
 * the code or add an entry and return this, so calls chain, e.g. new
 * Packet().code(100).append("k", 1). On the stream the code comes first, then the bundle's own
 * contents.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.system.ZetBundle;

public class Packet extends ZetBundle implements VesSerializable {

    public int code = 0;

    public Packet code(int code) {
        this.code = code;
        return this;
    }

    public Packet append(String key, boolean value) {
        putBoolean(key, value);
        return this;
    }

    public Packet append(String key, int value) {
        putInt(key, value);
        return this;
    }

    public Packet append(String key, long value) {
        putLong(key, value);
        return this;
    }

    public Packet append(String key, String value) {
        putString(key, value);
        return this;
    }

    /**
     * A boxed Integer, Long or Boolean argument picks this overload rather than the primitive
     * ones, because Java prefers a match that needs no unboxing.
     */
    public Packet append(String key, Object o) {
        putObject(key, o);
        return this;
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.code = stream.readInt();
        // The bundle is read after the code to mirror write, which emits the code before the
        // bundle.
        super.read(stream); // bundle
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeInt(code);
        super.write(stream); // bundle
    }
}
