/*
 * Encodes and decodes a registered class's body after the stream's null flag.
 */
package net.albetix.ves;

import java.io.IOException;

public interface VesTypeAdapter<T> {

    public void write(Ves ves, VesOutputStream os, T entry) throws IOException;

    public T read(Ves ves, VesInputStream is) throws IOException;

}
