/*
 * Turns a value into bytes and back by wrapping the caller's stream in VesOutputStream or
 * VesInputStream; those classes do the encoding and use the adapter registry held here for classes
 * they have no built-in encoding for. The byte-array methods call the stream methods. Each
 * IOException is rethrown as the unchecked VesException. A class that has neither a built-in
 * encoding nor an adapter fails with VesException, so its adapter must be registered before any
 * value of that class is written or read.
 */
package net.albetix.ves;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class Ves {

    /**
     * Keyed by exact class. The write side looks up the value's runtime class and the read side
     * looks up the requested class, so a subclass does not use its parent's adapter.
     */
    private final Map<Class<?>, VesTypeAdapter> adapters;

    public Ves() {
        this.adapters = new HashMap<Class<?>, VesTypeAdapter>();
    }

    //ToStream
    public final byte[] toBytes(Object object) {
        // The whole encoding is collected in memory. toStream flushes before it returns, so the
        // buffer is complete when it is copied out.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toStream(os, object);
        return os.toByteArray();
    }

    public final void toStream(OutputStream o, Object object) {
        try {
            // The wrapper is flushed but not closed, so the caller's stream stays open for more
            // writes. A null object is written as a single true flag byte.
            writeObject(new VesOutputStream(this, o), object);
        } catch (IOException ex) {
            throw new VesException(ex.getMessage(), ex);
        }
    }

    /**
     * Subclasses can override this. The flush passes through to the caller's stream, so anything
     * buffered there is pushed out before toStream returns.
     */
    protected void writeObject(VesOutputStream os, Object object) throws IOException {
        os.writeObject(object);
        os.flush();
    }

    //FromStream
    public final <T> T fromBytes(byte[] data, Class<T> type) {
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        return fromStream(is, type);
    }

    public final <T> T fromStream(InputStream i, Class<T> type) {
        try {
            // Reads exactly one value and leaves any later bytes unread. Asking for a primitive
            // class such as int.class fails with VesException; the wrapper class must be used
            // instead.
            return readObject(new VesInputStream(this, i), type);
        } catch (IOException ex) {
            throw new VesException(ex.getMessage(), ex);
        }
    }

    protected <T> T readObject(VesInputStream is, Class<T> type) throws IOException {
        return is.readObject(type);
    }

    //RegisterTypeAdapter
    public final <T> void registerTypeAdapter(Class<T> type, VesTypeAdapter<T> adapter) {
        if (type == null) {
            throw new IllegalArgumentException("Cannot register type adapter with type as null!");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("Cannot register type adapter as null!");
        }
        // The first adapter registered for a class is kept. A later registration for the same
        // class is ignored without any error and does not replace it.
        if (!adapters.containsKey(type)) {
            adapters.put(type, adapter);
        }
    }

    @SuppressWarnings("unchecked")
    public final <T> VesTypeAdapter<T> getTypeAdapter(Class<T> type) {
        if (type == null) {
            throw new IllegalArgumentException("Cannot get type adapter with type as null!");
        }
        // Returns null when no adapter is registered; the streams turn that into an "Unsupported
        // object type" VesException.
        return adapters.get(type);
    }

}
