/*
 * Reads and writes ZetMapPrototype objects as Ves data wrapped in encryption under the shared
 * EncKey key, and turns VesException into ZetSharedException with the IO code. Both methods close
 * the stream they are given, so callers hand over ownership of it.
 */
package net.albetix.zet.shared.util;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

import net.albetix.ves.VesException;
import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.ZetShellCode;

public class MapUtil {

    public static ZetMapPrototype read(InputStream is) throws ZetSharedException {
        try {
            return ZetVes.INSTANCE.fromEncryptedStream(EncKey.get(), is, ZetMapPrototype.class);
        } catch (VesException ex) {
            throw new ZetSharedException(ZetShellCode.IO, ex);
        } finally {
            IOUtil.close(is);
        }
    }

    public static void write(OutputStream os, ZetMapPrototype map) throws ZetSharedException {
        try {
            // The cipher stream is closed first so that its final block is written before the
            // finally block closes the underlying stream.
            CipherOutputStream cos = EncryptedIO.getOutputStream(EncKey.get(), os);
            ZetVes.INSTANCE.toStream(cos, map);
            IOUtil.close(cos);
        } catch (VesException ex) {
            throw new ZetSharedException(ZetShellCode.IO, ex);
        } finally {
            IOUtil.close(os);
        }
    }

}
