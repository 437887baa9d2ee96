/*
 * One player assignment: an integer type plus the uid and username, moved over the stream in that
 * order.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class PlayerAssign implements VesSerializable {

    public int type;

    public String uid;
    public String username;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.type = stream.readInt();
        this.uid = stream.readString();
        this.username = stream.readString();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeInt(type);
        stream.writeString(uid);
        stream.writeString(username);
    }
}
