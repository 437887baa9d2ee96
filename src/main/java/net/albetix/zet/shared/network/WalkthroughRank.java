/*
 * Carries one ranked walkthrough result (its id, rank, score and turn count) as a Ves-serializable
 * message. read and write handle the four fields in the same order, so both ends must keep that
 * order to decode the stream.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class WalkthroughRank implements VesSerializable {

    public String id;

    public long rank;

    public int score;

    /* The number of turns which the walkthrough took */
    public int turns;

    /**
     * Fields are read as string, long, int, int, matching write exactly.
     */
    @Override
    public void read(VesInputStream is) throws IOException {
        id = is.readString();
        rank = is.readLong();
        score = is.readInt();
        turns = is.readInt();
    }

    @Override
    public void write(VesOutputStream os) throws IOException {
        os.writeString(id);
        os.writeLong(rank);
        os.writeInt(score);
        os.writeInt(turns);
    }

    public static WalkthroughRank create(String id, long rank, int score, int turns) {
        WalkthroughRank walkthroughRank = new WalkthroughRank();
        walkthroughRank.id = id;
        walkthroughRank.rank = rank;
        walkthroughRank.score = score;
        walkthroughRank.turns = turns;
        return walkthroughRank;
    }

}
