/*
 * Query criteria for listing maps: flags for recommended, download sorting, own maps and
 * favorites, an optional author and a team count. The four booleans are sent first, then author
 * and teams.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class MapFilter implements VesSerializable {

    public boolean recommended = false;
    public boolean sortByDownloads = false;
    /**
     * Unlike the other flags it has no initializer, but a new instance still starts false by
     * Java's default.
     */
    public boolean mine;
    public boolean favorite = false;
    /**
     * null author and 0 teams are the defaults; what they mean to the receiver is decided outside
     * this class.
     */
    public String author = null;
    public int teams = 0;

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeBoolean(recommended);
        stream.writeBoolean(sortByDownloads);
        stream.writeBoolean(mine);
        stream.writeBoolean(favorite);
        stream.writeString(author);
        stream.writeInt(teams);
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.recommended = stream.readBoolean();
        this.sortByDownloads = stream.readBoolean();
        this.mine = stream.readBoolean();
        this.favorite = stream.readBoolean();
        this.author = stream.readString();
        this.teams = stream.readInt();
    }
}
