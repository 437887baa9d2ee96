/*
 * Full account record: an id, a username, a creation time and three flags for friendship, admin
 * rights and being forbidden. write emits these six fields in declaration order and read consumes
 * them in that same order; toString yields the username.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class Account implements VesSerializable {

    public String id;
    public String username;
    public long created;
    public boolean friend;
    public boolean admin;
    public boolean forbidden;

    @Override
    public String toString() {
        return username;
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
        this.username = stream.readString();
        this.created = stream.readLong();
        // The three booleans follow the long in this exact sequence; swapping two would silently
        // mix up friend, admin and forbidden on the receiving side.
        this.friend = stream.readBoolean();
        this.admin = stream.readBoolean();
        this.forbidden = stream.readBoolean();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
        stream.writeString(username);
        stream.writeLong(created);
        stream.writeBoolean(friend);
        stream.writeBoolean(admin);
        stream.writeBoolean(forbidden);
    }
}
