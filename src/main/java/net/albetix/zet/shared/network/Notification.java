/*
 * Notification record with private fields behind getters and setters: an id, an integer type, a
 * value and a supplemental value, the uid and username of whoever is responsible, and a creation
 * time. write and read move these seven fields in declaration order. str and date are public
 * transient fields that never cross the stream.
 */
package net.albetix.zet.shared.network;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class Notification implements VesSerializable {

    public transient String str;
    public transient String date;

    private String id;
    private int type;

    private String value;
    private String supplemental_value;

    private String responsible_uid;
    private String responsible_username;

    /**
     * Written as a long; its unit is not fixed in this class.
     */
    private long created;

    /**
     * These accessors only assign or return the field; none of them validates or converts its
     * value.
     */
    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSupplementalValue() {
        return supplemental_value;
    }

    public void setSupplementalValue(String supplemental_value) {
        this.supplemental_value = supplemental_value;
    }

    public String getResponsibleUID() {
        return responsible_uid;
    }

    public void setResponsibleUID(String responsible_uid) {
        this.responsible_uid = responsible_uid;
    }

    public String getResponsibleUsername() {
        return responsible_username;
    }

    public void setResponsibleUsername(String responsible_username) {
        this.responsible_username = responsible_username;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
        stream.writeInt(type);
        stream.writeString(value);
        stream.writeString(supplemental_value);
        stream.writeString(responsible_uid);
        stream.writeString(responsible_username);
        stream.writeLong(created);
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
        // type is a plain int with no constants in this class, so its meanings must be agreed on
        // wherever notifications are built or shown.
        this.type = stream.readInt();
        this.value = stream.readString();
        this.supplemental_value = stream.readString();
        this.responsible_uid = stream.readString();
        this.responsible_username = stream.readString();
        this.created = stream.readLong();
    }
}
