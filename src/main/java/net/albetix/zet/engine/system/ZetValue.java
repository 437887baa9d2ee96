/*
 * Holds one tagged value of boolean, int, float, long, string or byte-array type and serializes it
 * for ZetBundle. The static factories set the tag together with the value. read and write both
 * switch on the tag to choose the encoding: primitives directly, strings as UTF-8 byte arrays. An
 * arbitrary object is turned into bytes by ZetVes when the value is created, so a binary value is
 * kept and saved as a byte array.
 */
package net.albetix.zet.engine.system;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.ZetVes;

public class ZetValue implements VesSerializable {

    /**
     * These tag numbers are written into the stream, so changing one would make saved data read
     * back as a different type.
     */
    private static final int TYPE_BOOLEAN = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_FLOAT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_BINARY = 5;

    private int type;
    private Object val;

    @SuppressWarnings("unchecked")
    <T> T get() throws ClassCastException {
        return (T) val;
    }

    static ZetValue createGeneric(boolean val) {
        ZetValue value = new ZetValue();
        value.type = TYPE_BOOLEAN;
        value.val = val;
        return value;
    }

    static ZetValue createGeneric(int val) {
        ZetValue value = new ZetValue();
        value.type = TYPE_INT;
        value.val = val;
        return value;
    }

    static ZetValue createGeneric(float val) {
        ZetValue value = new ZetValue();
        value.type = TYPE_FLOAT;
        value.val = val;
        return value;
    }

    static ZetValue createGeneric(long val) {
        ZetValue value = new ZetValue();
        value.type = TYPE_LONG;
        value.val = val;
        return value;
    }

    static ZetValue createGeneric(String val) {
        ZetValue value = new ZetValue();
        value.type = TYPE_STRING;
        value.val = val;
        return value;
    }

    /**
     * Serialization happens at once, so later changes to the object do not reach the stored bytes.
     * An exception from ZetVes propagates to the caller, and ZetBundle.putObject catches it.
     */
    static ZetValue createBinary(Object val) {
        ZetValue value = new ZetValue();
        value.type = TYPE_BINARY;
        value.val = ZetVes.INSTANCE.toBytes(val);
        return value;
    }

    @Override
    public void read(VesInputStream vi) throws IOException {
        // An unknown tag leaves val unchanged, and write then emits only the tag.
        type = vi.readInt();
        switch (type) {
            case TYPE_BOOLEAN -> val = vi.readBoolean();
            case TYPE_INT -> val = vi.readInt();
            case TYPE_FLOAT -> val = vi.readFloat();
            case TYPE_LONG -> val = vi.readLong();
            case TYPE_STRING -> {
                byte[] bytes = vi.readByteArray();
                if (bytes == null) val = null;
                else val = new String(bytes, StandardCharsets.UTF_8);
            }
            case TYPE_BINARY -> val = vi.readByteArray();
        }
    }

    @Override
    public void write(VesOutputStream vo) throws IOException {
        vo.writeInt(type);
        switch (type) {
            case TYPE_BOOLEAN -> vo.writeBoolean((Boolean) val);
            case TYPE_INT -> vo.writeInt((Integer) val);
            case TYPE_FLOAT -> vo.writeFloat((Float) val);
            case TYPE_LONG -> vo.writeLong((Long) val);
            // A null string is written as a null array, and read turns a null array back into a
            // null string.
            case TYPE_STRING -> vo.writeArray(val == null ? null : ((String) val).getBytes(StandardCharsets.UTF_8));
            case TYPE_BINARY -> vo.writeArray((byte[]) val);
        }
    }

}
