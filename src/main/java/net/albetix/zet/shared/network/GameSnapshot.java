/*
 * Summary of one game: host, name, type, timeout, stage, occupancy, status, timestamps, version
 * and a mark. write and read share an order that differs from the declarations, with the stage
 * fields placed right after timeout. str and date are transient and never cross the stream.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class GameSnapshot implements VesSerializable {

    /**
     * Values for mark; any number other than 1 or 2 is treated like MARK_NONE by getMarkString.
     */
    public static final int MARK_NONE = 0;
    public static final int MARK_SPECTATOR = 1;
    public static final int MARK_CURRENT_PLAYER = 2;

    public String id;
    public String host;
    public String hostUsername;
    public String name;

    public GameType type;
    public GameTimeout timeout;
    public GameStatus status;

    public int occupancy;

    public long created;
    public long version;
    public int mark = MARK_NONE;

    public String stageCode;
    public int stageNumber;

    public transient String str;
    public transient String date;

    /**
     * A non-negative stage number means campaign, so stage 0 counts as campaign; only a negative
     * value such as -1 makes this false.
     */
    public boolean isCampaign() {
        return stageNumber >= 0;
    }

    /**
     * Turns mark into a short tag: 1 gives "(OB)", 2 gives "(!)", and 0 or any unknown number
     * gives the empty string.
     */
    public String getMarkString() {
        switch (mark) {
            case MARK_SPECTATOR:
                return "(OB)";
            case MARK_CURRENT_PLAYER:
                return "(!)";
            default:
                return "";
        }
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
        stream.writeString(host);
        stream.writeString(hostUsername);
        stream.writeString(name);
        stream.writeEnum(type);
        // The timeout is sent as an enum constant, not as its millisecond value, so both sides
        // must share the same GameTimeout constants.
        stream.writeEnum(timeout);
        stream.writeString(stageCode);
        stream.writeInt(stageNumber);
        stream.writeInt(occupancy);
        stream.writeEnum(status);
        stream.writeLong(created);
        stream.writeLong(version);
        stream.writeInt(mark);
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
        this.host = stream.readString();
        this.hostUsername = stream.readString();
        this.name = stream.readString();
        this.type = stream.readEnum(GameType.class);
        this.timeout = stream.readEnum(GameTimeout.class);
        this.stageCode = stream.readString();
        this.stageNumber = stream.readInt();
        this.occupancy = stream.readInt();
        this.status = stream.readEnum(GameStatus.class);
        this.created = stream.readLong();
        this.version = stream.readLong();
        this.mark = stream.readInt();
    }

}
