/*
 * Reduced account view carrying only id and username, written and read in that order. toString
 * shows the username and returns null until one is set.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class AccountSnapshot implements VesSerializable {

    public String id;
    public String username;

    @Override
    public String toString() {
        return username;
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
        this.username = stream.readString();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
        stream.writeString(username);
    }
}
