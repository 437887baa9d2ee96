/*
 * Pairs a file name with its raw bytes for transfer. The name goes first, then the byte array, and
 * read restores them in the same order.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class FileHolder implements VesSerializable {

    public String name;
    public byte[] content;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.name = stream.readString();
        this.content = stream.readByteArray();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(name);
        stream.writeArray(content);
    }
}
