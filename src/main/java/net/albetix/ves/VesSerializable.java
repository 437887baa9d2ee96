/*
 * Lets a class encode its own fields; read must mirror write.
 */
package net.albetix.ves;

import java.io.IOException;

public interface VesSerializable {

    public void write(VesOutputStream os) throws IOException;

    public void read(VesInputStream is) throws IOException;

}
