package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

/**
 * Fields go on the wire in declaration order, and read mirrors write. Here rank is an int, not a
 * long as in WalkthroughRank, so the two records cannot stand in for each other on the wire.
 */
public class WalkthroughSnapshot implements VesSerializable {

    /* The walkthrough ID */
    public String id;

    /* The walkthrough ranking position */
    public int rank;

    /* The players uid */
    public String uid;

    /* The players name */
    public String username;

    /* The score which the walkthrough achieved */
    public int score;

    /* The number of turns which the walkthrough took */
    public int turns;

    /* Whether the walkthrough is recommended */
    public boolean recommended;

    @Override
    public void read(VesInputStream is) throws IOException {
        id = is.readString();
        rank = is.readInt();
        uid = is.readString();
        username = is.readString();
        score = is.readInt();
        turns = is.readInt();
        recommended = is.readBoolean();
    }

    @Override
    public void write(VesOutputStream os) throws IOException {
        os.writeString(id);
        os.writeInt(rank);
        os.writeString(uid);
        os.writeString(username);
        os.writeInt(score);
        os.writeInt(turns);
        os.writeBoolean(recommended);
    }

}
