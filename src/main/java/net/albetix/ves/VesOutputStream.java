/*
 * Encodes values in the layout VesInputStream reads. Each value starts with a one-byte null flag
 * (true means null). An array then has an int length followed by each element. A single value then
 * has its raw bytes, an enum ordinal, modified UTF-8 text, a VesSerializable's own fields, or an
 * adapter's output. writeObject chooses the encoding from the value's runtime class and writes no
 * type information, so the reader must request a matching type. Multi-byte numbers are big-endian,
 * as DataOutputStream writes them.
 */
package net.albetix.ves;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class VesOutputStream extends DataOutputStream {

    /**
     * Used only in writeObject, for classes with no built-in encoding, and passed on to the
     * adapter.
     */
    private final Ves ves;

    /**
     * Package-private; instances are created by Ves.toStream.
     */
    VesOutputStream(Ves ves, OutputStream o) {
        super(o);
        this.ves = ves;
    }

    //Special
    public void writeEnum(Enum value) throws IOException {
        // Stores the ordinal, not the name, so the reader maps it back by position in the enum's
        // constant list.
        if (value == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(value.ordinal());
        }
    }

    public void writeString(String value) throws IOException {
        if (value == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            // writeUTF throws UTFDataFormatException when the encoded text is longer than 65535
            // bytes; Ves.toStream rethrows it as VesException.
            writeUTF(value);
        }
    }

    public void writeSerializable(VesSerializable obj) throws IOException {
        if (obj == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            // The object writes its own fields after the false flag, and its read method must
            // consume the same bytes in the same order.
            obj.write(this);
        }
    }

    //Object
    public void writeObject(Object entry) throws IOException {
        // A null of any type is a single true flag with no adapter lookup, so the reader
        // interprets it according to the class it requests.
        if (entry == null) {
            writeBoolean(true);
        } else {
            Class type = entry.getClass();
            // Arrays are sent on by component type. Each typed writeArray overload writes the
            // false flag and the length itself, so nothing is written here first.
            Class componentType = type.getComponentType();
            if (componentType != null) {
                if (boolean.class == componentType) {
                    writeArray((boolean[]) entry);
                } else if (byte.class == componentType) {
                    writeArray((byte[]) entry);
                } else if (short.class == componentType) {
                    writeArray((short[]) entry);
                } else if (int.class == componentType) {
                    writeArray((int[]) entry);
                } else if (long.class == componentType) {
                    writeArray((long[]) entry);
                } else if (float.class == componentType) {
                    writeArray((float[]) entry);
                } else if (double.class == componentType) {
                    writeArray((double[]) entry);
                } else if (Enum.class.isAssignableFrom(componentType)) {
                    // Any enum array can be written as Enum[] because arrays are covariant; the
                    // reader restores the specific enum type from the class it is given.
                    writeArray((Enum[]) entry);
                } else if (String.class == componentType) {
                    writeArray((String[]) entry);
                } else if (VesSerializable.class.isAssignableFrom(componentType)) {
                    writeArray((VesSerializable[]) entry);
                } else {
                    // Remaining arrays, including nested ones like int[][] and wrapper arrays like
                    // Integer[], are written element by element through writeObject, so each
                    // element gets its own flag and dispatch.
                    writeArray((Object[]) entry);
                }
            } else {
                // Wrapper types write the false flag here, before the raw value. The enum, String
                // and VesSerializable helpers write their own flag.
                if (entry instanceof Boolean) {
                    writeBoolean(false);
                    writeBoolean((Boolean) entry);
                } else if (entry instanceof Byte) {
                    writeBoolean(false);
                    writeByte((Byte) entry);
                } else if (entry instanceof Short) {
                    writeBoolean(false);
                    writeShort((Short) entry);
                } else if (entry instanceof Integer) {
                    writeBoolean(false);
                    writeInt((Integer) entry);
                } else if (entry instanceof Long) {
                    writeBoolean(false);
                    writeLong((Long) entry);
                } else if (entry instanceof Float) {
                    writeBoolean(false);
                    writeFloat((Float) entry);
                } else if (entry instanceof Double) {
                    writeBoolean(false);
                    writeDouble((Double) entry);
                } else if (entry instanceof Enum) {
                    writeEnum((Enum) entry);
                } else if (entry instanceof String) {
                    writeString((String) entry);
                } else if (entry instanceof VesSerializable) {
                    writeSerializable((VesSerializable) entry);
                } else {
                    // Looks up the exact runtime class, so an instance of a subclass of a
                    // registered type is rejected unless the subclass has its own adapter.
                    VesTypeAdapter adapter = ves.getTypeAdapter(type);
                    if (adapter == null) {
                        throw new VesException("Unsupported object type: " + type);
                    }
                    // The false flag is written only after the adapter is found, so an unsupported
                    // type throws before any of its bytes are written.
                    writeBoolean(false);
                    adapter.write(ves, this, entry);
                }
            }
        }
    }

    //Primitive Array
    public void writeArray(boolean[] entry) throws IOException {
        // A primitive array is written as the flag, the int length, then each element at its fixed
        // width; for example, int[]{7} becomes 00, 00 00 00 01, 00 00 00 07.
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (boolean item : entry) {
                writeBoolean(item);
            }
        }
    }

    public void writeArray(byte[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (byte item : entry) {
                writeByte(item);
            }
        }
    }

    public void writeArray(short[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (short item : entry) {
                writeShort(item);
            }
        }
    }

    public void writeArray(int[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (int item : entry) {
                writeInt(item);
            }
        }
    }

    public void writeArray(long[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (long item : entry) {
                writeLong(item);
            }
        }
    }

    public void writeArray(float[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (float item : entry) {
                writeFloat(item);
            }
        }
    }

    public void writeArray(double[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (double item : entry) {
                writeDouble(item);
            }
        }
    }

    //Special Array
    public void writeArray(Enum[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            // Elements go through writeEnum, so a null element is kept as its own true flag.
            for (Enum item : entry) {
                writeEnum(item);
            }
        }
    }

    public void writeArray(String[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (String item : entry) {
                writeString(item);
            }
        }
    }

    public void writeArray(VesSerializable[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (VesSerializable item : entry) {
                writeSerializable(item);
            }
        }
    }

    //Object Array
    public void writeArray(Object[] entry) throws IOException {
        if (entry == null) {
            writeBoolean(true);
        } else {
            writeBoolean(false);
            writeInt(entry.length);
            for (Object obj : entry) {
                // Each element is encoded by its own runtime class, while the reader decodes by
                // the array's component type, so each element's encoding must match what that
                // component type reads.
                writeObject(obj);
            }
        }
    }

}
