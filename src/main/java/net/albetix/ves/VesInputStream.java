/*
 * Decodes values written by VesOutputStream and follows the same layout. Each nullable value
 * starts with a one-byte flag that is true for null; an array then carries an int length, and its
 * elements follow in order. The stream holds no type tags, so readObject chooses the decoder from
 * the class the caller requests, and the reader must ask for the same type the writer used. Array
 * readers grow their storage in steps as elements arrive instead of allocating the stored length
 * up front. Other types are passed to adapters looked up on the owning Ves.
 */
package net.albetix.ves;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public final class VesInputStream extends DataInputStream {

    /**
     * Used only to find type adapters and to pass to adapter.read.
     */
    private final Ves ves;

    /**
     * Package-private; instances are created by Ves.fromStream, which supplies the adapter
     * registry.
     */
    VesInputStream(Ves ves, InputStream is) {
        super(is);
        this.ves = ves;
    }

    /**
     * A negative length is rejected before any array is allocated.
     */
    private int readLength() throws IOException {
        int length = readInt();
        if (length < 0) {
            throw new VesException("Invalid array length: " + length);
        }
        return length;
    }

    /**
     * Caps the first allocation at 1024 elements, so a large stored length only costs memory as
     * real elements are read. A truncated stream ends with EOFException long before the full size
     * is allocated.
     */
    private static int initialCapacity(int length) {
        return Math.min(length, 1024);
    }

    /**
     * Doubles the capacity but never past the stored length, so the final array always has exactly
     * length slots. For example, length 3000 grows 1024, 2048, then min(3000, 4096) = 3000. The
     * long arithmetic keeps capacity * 2 from overflowing, and the floor of 1 keeps a zero
     * capacity from staying zero.
     */
    private static int grow(int capacity, int length) {
        return (int) Math.min(length, Math.max(1L, (long) capacity * 2));
    }

    //Special
    public <T extends Enum<T>> T readEnum(Class<T> type) throws IOException {
        // A true flag means null. Otherwise the int is the constant's position in
        // getEnumConstants, so reordering or inserting constants changes which value stored data
        // decodes to.
        if (readBoolean()) {
            return null;
        } else {
            int ordinal = readInt();
            T[] constants = type.getEnumConstants();
            // Turns an out-of-range ordinal into a VesException instead of an
            // ArrayIndexOutOfBoundsException.
            if (ordinal < 0 || ordinal >= constants.length) {
                throw new VesException("Invalid ordinal " + ordinal + " for enum type: " + type);
            }
            return constants[ordinal];
        }
    }

    public String readString() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            // readUTF expects a two-byte length followed by modified UTF-8, which is what writeUTF
            // produces on the writing side.
            return readUTF();
        }
    }

    public <T extends VesSerializable> T readSerializable(Class<T> type) throws IOException {
        try {
            if (readBoolean()) {
                return null;
            } else {
                // getConstructor finds only a public no-argument constructor, so every
                // VesSerializable that is read must declare one. setAccessible lets that
                // constructor be called even when the class itself is not public.
                Constructor<T> constructor = type.getConstructor();
                constructor.setAccessible(true);
                T instance = constructor.newInstance();
                // The new instance fills its own fields from this stream and must read exactly
                // what its write method wrote. An IOException from read is passed on unwrapped;
                // only the reflection failures below become VesException.
                instance.read(this);
                return instance;
            }
        } catch (InstantiationException ex) {
            throw new VesException(ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            throw new VesException(ex.getMessage(), ex);
        } catch (NoSuchMethodException ex) {
            throw new VesException(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            throw new VesException(ex.getMessage(), ex);
        }
    }

    //Object
    @SuppressWarnings({"unchecked"})
    public <T> T readObject(Class<T> type) throws IOException {
        // A primitive class has no null flag and no boxed result, so int.class and the other
        // primitive classes are refused; primitive arrays are still supported.
        if (type.isPrimitive()) {
            throw new VesException("Reading primitive type as object is not supported!");
        }
        // Arrays are recognised by their component type and sent to the matching array reader,
        // which reads its own null flag and length.
        Class<?> componentType = type.getComponentType();
        if (componentType != null) {
            if (boolean.class == componentType) {
                return (T) readBooleanArray();
            } else if (byte.class == componentType) {
                return (T) readByteArray();
            } else if (short.class == componentType) {
                return (T) readShortArray();
            } else if (int.class == componentType) {
                return (T) readIntArray();
            } else if (long.class == componentType) {
                return (T) readLongArray();
            } else if (float.class == componentType) {
                return (T) readFloatArray();
            } else if (double.class == componentType) {
                return (T) readDoubleArray();
            } else if (Enum.class.isAssignableFrom(componentType)) {
                return (T) readEnumArray(componentType.asSubclass(Enum.class));
            } else if (String.class == componentType) {
                return (T) readStringArray();
            } else if (VesSerializable.class.isAssignableFrom(componentType)) {
                return (T) readSerializableArray(componentType.asSubclass(VesSerializable.class));
            } else {
                // Any other component type goes through readObjectArray, which calls readObject
                // for each element and so recurses by component type. This covers nested arrays
                // such as int[][] and wrapper arrays such as Integer[].
                return (T) readObjectArray(componentType);
            }
        } else {
            // Wrapper types read their own null flag and then the raw value. For example, Integer
            // 5 is the bytes 00 00 00 00 05: a false flag, then a big-endian int.
            if (Boolean.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Boolean) readBoolean();
                }
            } else if (Byte.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Byte) readByte();
                }
            } else if (Short.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Short) readShort();
                }
            } else if (Integer.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Integer) readInt();
                }
            } else if (Long.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Long) readLong();
                }
            } else if (Float.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Float) readFloat();
                }
            } else if (Double.class == type) {
                if (readBoolean()) {
                    return null;
                } else {
                    return (T) (Double) readDouble();
                }
            } else if (Enum.class.isAssignableFrom(type)) {
                // Enum, String and VesSerializable are checked before the adapter registry, so an
                // adapter registered for such a class is never used here.
                return (T) readEnum(type.asSubclass(Enum.class));
            } else if (String.class == type) {
                return (T) readString();
            } else if (VesSerializable.class.isAssignableFrom(type)) {
                return (T) readSerializable(type.asSubclass(VesSerializable.class));
            } else {
                // The adapter is looked up by the exact requested class before the null flag is
                // read, so even a stored null of this type needs a registered adapter.
                VesTypeAdapter adapter = ves.getTypeAdapter(type);
                if (adapter == null) {
                    throw new VesException("Unsupported object type: " + type);
                }
                if (readBoolean()) {
                    return null;
                } else {
                    // The adapter reads the value's body after the flag and must consume exactly
                    // what its write method produced.
                    return (T) adapter.read(ves, this);
                }
            }
        }
    }

    //Primitive Array
    public boolean[] readBooleanArray() throws IOException {
        // Every array reader follows the same pattern: null flag, non-negative length, then
        // elements stored one by one while the array grows through initialCapacity and grow.
        // Length 0 gives an empty array, not null.
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            boolean[] array = new boolean[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                // The array is full before all elements have been read, so it is grown toward the
                // stored length.
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readBoolean();
            }
            return array;
        }
    }

    /**
     * Bytes are read one at a time through the same growth scheme, not with one bulk read.
     */
    public byte[] readByteArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            byte[] array = new byte[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readByte();
            }
            return array;
        }
    }

    public short[] readShortArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            short[] array = new short[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readShort();
            }
            return array;
        }
    }

    public int[] readIntArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            int[] array = new int[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readInt();
            }
            return array;
        }
    }

    public long[] readLongArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            long[] array = new long[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readLong();
            }
            return array;
        }
    }

    public float[] readFloatArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            float[] array = new float[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readFloat();
            }
            return array;
        }
    }

    public double[] readDoubleArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            double[] array = new double[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readDouble();
            }
            return array;
        }
    }

    //Special Array
    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> T[] readEnumArray(Class<T> type) throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            // Array.newInstance gives the array the real enum component type, so the cast to T[]
            // holds, and Arrays.copyOf keeps that component type when the array grows.
            T[] array = (T[]) Array.newInstance(type, initialCapacity(length));
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                // Each element has its own null flag, so null entries keep their position in the
                // decoded array.
                array[index] = readEnum(type);
            }
            return array;
        }
    }

    public String[] readStringArray() throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            String[] array = new String[initialCapacity(length)];
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readString();
            }
            return array;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends VesSerializable> T[] readSerializableArray(Class<T> type) throws IOException {
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            // Each element is a separate instance built through readSerializable, so a public
            // no-argument constructor is needed once per non-null element.
            T[] array = (T[]) Array.newInstance(type, initialCapacity(length));
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                array[index] = readSerializable(type);
            }
            return array;
        }
    }

    //Object Array
    @SuppressWarnings("unchecked")
    public <T> T[] readObjectArray(Class<T> type) throws IOException {
        // Elements are decoded by the array's component type, not by their original runtime class.
        // An Object[] therefore reads each element as Object, which only succeeds through an
        // adapter registered for Object.
        if (readBoolean()) {
            return null;
        } else {
            int length = readLength();
            T[] array = (T[]) Array.newInstance(type, initialCapacity(length));
            for (int index = 0; index < length; index++) {
                if (index == array.length) {
                    array = Arrays.copyOf(array, grow(array.length, length));
                }
                // The recursion handles nested arrays: for int[][] each element is read by
                // readObject(int[].class), which goes to readIntArray.
                array[index] = readObject(type);
            }
            return array;
        }
    }

}
