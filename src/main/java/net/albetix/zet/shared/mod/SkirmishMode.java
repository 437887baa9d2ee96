/*
 * Identifies a skirmish mode by id; only id crosses the stream, while name and code are filled in
 * elsewhere.
 */
package net.albetix.zet.shared.mod;

import java.io.IOException;

import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.ves.VesSerializable;

public class SkirmishMode implements VesSerializable {

    public String id;
    public String name; // transient

    public String code; // transient

    @Override
    public String toString() {
        // Returns null until name is set, since read never assigns it.
        return name;
    }

    @Override
    public void read(VesInputStream stream) throws IOException {
        this.id = stream.readString();
    }

    @Override
    public void write(VesOutputStream stream) throws IOException {
        stream.writeString(id);
    }
}
