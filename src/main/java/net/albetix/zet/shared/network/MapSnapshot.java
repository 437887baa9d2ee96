/*
 * Listing entry for a map: id, name, author uid and username, team count, creation and
 * modification times, favorite count and two flags. The stream puts teams before the timestamps,
 * unlike the declaration order.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class MapSnapshot implements VesSerializable {

    public String id;
    public String mapName;
    public String uid;
    public String username;
    public long created;
    public long modified;
    public int teams;
    public int favorites;

    /**
     * Both flags go last in the stream, after favorites; the favorites count and the favorite flag
     * are separate values.
     */
    public boolean recommended;
    public boolean favorite;

    // non-transmission
    public transient String str;
    public transient String date;

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
        stream.writeString(mapName);
        stream.writeString(uid);
        stream.writeString(username);
        // Sent between username and created, so read must take it at the same point.
        stream.writeInt(teams);
        stream.writeLong(created);
        stream.writeLong(modified);
        stream.writeInt(favorites);
        stream.writeBoolean(recommended);
        stream.writeBoolean(favorite);
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
        this.mapName = stream.readString();
        this.uid = stream.readString();
        this.username = stream.readString();
        this.teams = stream.readInt();
        this.created = stream.readLong();
        this.modified = stream.readLong();
        this.favorites = stream.readInt();
        this.recommended = stream.readBoolean();
        this.favorite = stream.readBoolean();
    }
}
