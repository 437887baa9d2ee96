/*
 * Stores typed values under string keys and serializes them with the Ves stream format. Primitive
 * and string values are wrapped in ZetValue as they are. putObject turns any object into bytes
 * through ZetVes, and getObject turns them back into the requested class. Each getter returns its
 * default when the key is missing or the stored value has another type. The object path returns
 * null on any failure and does not throw.
 */
package net.albetix.zet.engine.system;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.ZetVes;

public class ZetBundle implements VesSerializable {

    private final HashMap<String, ZetValue> values = new HashMap<>();

    /**
     * Putting under an existing key replaces its value, whatever type it held before.
     */
    public void putBoolean(String key, boolean val) {
        values.put(key, ZetValue.createGeneric(val));
    }

    public boolean getBoolean(String key, boolean def) {
        return getValue(values.get(key), def, Boolean.class);
    }

    public void putInt(String key, int val) {
        values.put(key, ZetValue.createGeneric(val));
    }

    public int getInt(String key, int def) {
        return getValue(values.get(key), def, Integer.class);
    }

    public void putFloat(String key, float val) {
        values.put(key, ZetValue.createGeneric(val));
    }

    public float getFloat(String key, float def) {
        return getValue(values.get(key), def, Float.class);
    }

    public void putLong(String key, long val) {
        values.put(key, ZetValue.createGeneric(val));
    }

    public long getLong(String key, long def) {
        return getValue(values.get(key), def, Long.class);
    }

    public void putString(String key, String val) {
        values.put(key, ZetValue.createGeneric(val));
    }

    public String getString(String key, String def) {
        return getValue(values.get(key), def, String.class);
    }

    /**
     * If conversion to bytes throws, the key keeps its previous value, or stays absent.
     */
    public void putObject(String key, Object val) {
        try {
            values.put(key, ZetValue.createBinary(val));
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * Returns null when the key is missing, when it holds a non-binary value, or when the bytes
     * cannot be read as cls.
     */
    public <T> T getObject(String key, Class<T> cls) {
        byte[] bytes = getValue(values.get(key), null, byte[].class);
        if (bytes == null) {
            return null;
        } else {
            try {
                return ZetVes.INSTANCE.fromBytes(bytes, cls);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * A value stored as another type than the one asked for returns def.
     */
    private <T> T getValue(ZetValue value, T def, Class<T> type) {
        if (value == null) {
            return def;
        } else {
            try {
                // Class.cast checks the exact boxed class. An int stored with putInt and read with
                // getLong therefore returns def, not a widened value.
                return type.cast(value.get());
            } catch (ClassCastException e) {
                return def;
            }
        }
    }

    /**
     * Entries are added to what is already present. Reading into a non-empty bundle merges the
     * two, and stream values win on duplicate keys.
     */
    @Override
    public void read(VesInputStream vi) throws IOException {
        int size = vi.readInt();
        for (int i = 0; i < size; i++) {
            String key = vi.readString();
            ZetValue val = vi.readSerializable(ZetValue.class);
            values.put(key, val);
        }
    }

    /**
     * Writes a count followed by key and value pairs in HashMap iteration order. read does not
     * depend on that order.
     */
    @Override
    public void write(VesOutputStream vo) throws IOException {
        vo.writeInt(values.size());
        for (Map.Entry<String, ZetValue> e : values.entrySet()) {
            vo.writeString(e.getKey());
            vo.writeSerializable(e.getValue());
        }
    }

}
