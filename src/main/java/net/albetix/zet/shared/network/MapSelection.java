/*
 * Chooses a map by one of three kinds given by Type, with a string value and an optional
 * prototype. value and prototype both default to null, and both are written and read after the
 * type.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.persist.ZetMapPrototype;

public class MapSelection implements VesSerializable {

    public Type type;

    public String value = null;
    public ZetMapPrototype prototype = null;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.type = stream.readEnum(Type.class);
        this.value = stream.readString();
        this.prototype = stream.readSerializable(ZetMapPrototype.class);
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeEnum(type);
        stream.writeString(value);
        stream.writeSerializable(prototype);
    }

    /**
     * The kind is written first, so the reader learns it before value and prototype arrive.
     */
    public static enum Type {
        SYSTEM, USER, ID
    }

}
