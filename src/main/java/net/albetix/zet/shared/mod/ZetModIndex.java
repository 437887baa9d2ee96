/*
 * Index entry for a mod: its type, identifiers, display name and author metadata cross a Ves
 * stream in a fixed order that read and write share. The transient flags and the date string are
 * local state that is never written, and toString returns the name.
 */
package net.albetix.zet.shared.mod;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class ZetModIndex implements VesSerializable {

    public ZetModType type;

    public String id;
    public String code;
    public String name;
    // metadata
    public String uid;
    public String username;
    /**
     * Written and read as a long; its unit is not fixed in this class.
     */
    public long modified;

    /**
     * These four fields keep their initializer values after read, because read does not touch
     * them.
     */
    public transient boolean system = false;
    public transient boolean installed = false;
    public transient boolean activated = false;
    public transient String date = null;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.type = stream.readEnum(ZetModType.class);
        this.id = stream.readString();
        this.code = stream.readString();
        this.name = stream.readString();
        this.uid = stream.readString();
        this.username = stream.readString();
        this.modified = stream.readLong();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeEnum(type);
        stream.writeString(id);
        stream.writeString(code);
        stream.writeString(name);
        stream.writeString(uid);
        stream.writeString(username);
        stream.writeLong(modified);
    }

}
