/*
 * Full state of one game: identity, host, type, status, timeout, player assignments, messages,
 * engine configuration and the action log with its cursor and sync token. write and read walk all
 * eleven fields in the same order. That order differs from the declarations, because timeoutMillis
 * comes before assignments. The methods, not the field list, define the layout.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;
import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetConfiguration;

public class GameInstance implements VesSerializable {

    public String id;
    public String host;
    public GameType type;
    public GameStatus status;
    public PlayerAssign[] assignments;

    public long timeoutMillis;

    public String[] messages;

    public ZetConfiguration config;

    /**
     * syncToken and actionCursor are plain ints sent just before the action array; this class does
     * not check them against actions.length.
     */
    public int syncToken;
    public int actionCursor;
    public ZetAction[] actions;

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
        this.host = stream.readString();
        this.type = stream.readEnum(GameType.class);
        this.status = stream.readEnum(GameStatus.class);
        this.timeoutMillis = stream.readLong();
        this.assignments = stream.readSerializableArray(PlayerAssign.class);
        this.messages = stream.readStringArray();
        // The configuration is nested whole through readSerializable, so its own layout sits
        // inside this one between messages and syncToken.
        this.config = stream.readSerializable(ZetConfiguration.class);
        this.syncToken = stream.readInt();
        this.actionCursor = stream.readInt();
        this.actions = stream.readSerializableArray(ZetAction.class);
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
        stream.writeString(host);
        stream.writeEnum(type);
        stream.writeEnum(status);
        stream.writeLong(timeoutMillis);
        stream.writeArray(assignments);
        stream.writeArray(messages);
        stream.writeSerializable(config);
        stream.writeInt(syncToken);
        stream.writeInt(actionCursor);
        stream.writeArray(actions);
    }
}
