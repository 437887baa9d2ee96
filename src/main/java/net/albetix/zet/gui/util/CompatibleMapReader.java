/*
 * Loads a map prototype by trying the current format first; if that parse throws
 * ZetSharedException, the same file is read again with the 3.0 legacy reader.
 */
package net.albetix.zet.gui.util;

import com.badlogic.gdx.files.FileHandle;

import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.gui.legacy.LegacyMapReader;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.util.MapUtil;

public class CompatibleMapReader {

    public static ZetMapPrototype read(FileHandle handle) throws ZetSharedException {
        try {
            return MapUtil.read(handle.read());
        } catch (ZetSharedException ex) {
            return LegacyMapReader.read3_0(handle);
        }
    }

}
