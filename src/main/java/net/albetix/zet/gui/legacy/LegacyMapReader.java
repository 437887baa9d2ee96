/*
 * Loads maps stored in three older formats and turns each into a ZetMapPrototype. It tries the
 * newest format first and falls back on any exception. read3_0 decrypts with EncKey and copies a
 * Gson-parsed LegacyMapPrototype field by field. If that fails it calls read2_0, which decrypts
 * with LegacyEncKey and parses a LegacyMapStore, and that in turn falls back to the raw binary
 * read1_0. Both store-based paths finish in toPrototype. Only read1_0 wraps its errors in a
 * ZetSharedException, so that is the exception callers see when no format reads.
 */
package net.albetix.zet.gui.legacy;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.InputStream;

import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.util.LegacyUtility;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.ZetShellCode;
import net.albetix.zet.shared.util.IOUtil;

/**
 * 兼容 2.0 & 3.0 版本的地图读取接口
 */
public class LegacyMapReader {

    public static ZetMapPrototype read3_0(FileHandle file) throws ZetSharedException {
        ZetMapPrototype map;
        // Each attempt opens its own stream from the file, so a fallback rereads from the first
        // byte instead of continuing this partly read stream.
        InputStream is = file.read();
        try {
            String json = EncryptedIO.readString(EncKey.get(), is);
            LegacyMapPrototype op = LegacyJsonUtil.gson().fromJson(json.trim(), LegacyMapPrototype.class);
            map = new ZetMapPrototype();
            map.width = op.width;
            map.height = op.height;
            map.author = op.author;
            map.teams = op.teams;
            map.tiles = op.tiles;
            map.units = op.units;
            map.recommendedGold = op.recommended_gold;
            map.players = op.player_preset;
            // The arrays are assigned, not copied, so the returned map holds the same array
            // objects Gson created.
            map.alliances = op.alliance_preset;
        } catch (Exception e) {
            // Any failure, such as a wrong key, malformed JSON or a null parse result, drops to
            // the 2.0 reader; the finally block still closes this stream.
            return read2_0(file);
        } finally {
            IOUtil.close(is);
        }
        return map;
    }

    public static ZetMapPrototype read2_0(FileHandle file) throws ZetSharedException {
        InputStream is = file.read();
        try {
            // Same route as read3_0, but with LegacyEncKey for decryption and LegacyJsonUtil.json
            // for parsing into a LegacyMapStore.
            String json = EncryptedIO.readString(LegacyEncKey.get(), is);
            LegacyMapStore store = LegacyJsonUtil.json().fromJson(LegacyMapStore.class, json.trim());
            return toPrototype(store);
        } catch (Exception e) {
            return toPrototype(read1_0(file));
        } finally {
            IOUtil.close(is);
        }
    }

    public static LegacyMapStore read1_0(FileHandle file) throws ZetSharedException {
        DataInputStream in = new DataInputStream(file.read());
        LegacyMapStore map;
        try {
            // Reads and discards a leading UTF string; nothing later depends on its content.
            in.readUTF();
            // Four flags mark which of team slots 0 to 3 are used; for example true, false, true,
            // false yields teams [0, 2].
            boolean[] teams = new boolean[4];
            for (int i = 0; i < 4; i++) {
                teams[i] = in.readBoolean();
            }
            int width = in.readInt();
            int height = in.readInt();
            map = new LegacyMapStore();
            map.width = width;
            map.height = height;
            map.author = null;
            map.teams = new Array<>();
            for (int i = 0; i < 4; i++) {
                if (teams[i]) {
                    map.teams.add(i);
                }
            }
            map.map_data = new Array<>();
            // Reads width times height shorts with x in the outer loop; for width 2 and height 3
            // the order is x0y0, x0y1, x0y2, x1y0, x1y1, x1y2.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    short terrain = in.readShort();
                    map.map_data.add(terrain);
                }
            }
            int units_count = in.readInt();
            map.units = new Array<>();
            for (int i = 0; i < units_count; i++) {
                // File order is class, owner, x, y, but the record is stored as owner, class, x,
                // y, the order toPrototype reads.
                int clazz = in.readInt();
                int owner = in.readInt();
                int x = in.readInt();
                int y = in.readInt();
                map.units.add(owner);
                map.units.add(clazz);
                map.units.add(x);
                map.units.add(y);
            }
            in.close();
        } catch (Exception e) {
            // Any read error, including reaching the end of the file early, becomes a
            // ZetSharedException with the IO code, since no older format remains to try.
            throw new ZetSharedException(ZetShellCode.IO, e);
        } finally {
            IOUtil.close(in);
        }
        return map;
    }

    /**
     * Copies a LegacyMapStore into a ZetMapPrototype, turning each stored short into a prototype
     * tile through LegacyUtility.toPrototypeTile.
     */
    private static ZetMapPrototype toPrototype(LegacyMapStore store) {
        ZetMapPrototype map = new ZetMapPrototype();
        map.width = store.width;
        map.height = store.height;
        map.author = store.author;
        map.teams = new int[store.teams.size];
        for (int i = 0; i < map.teams.length; i++) {
            map.teams[i] = store.teams.get(i);
        }
        map.tiles = new int[store.map_data.size];
        for (int i = 0; i < map.tiles.length; i++) {
            map.tiles[i] = LegacyUtility.toPrototypeTile(store.map_data.get(i));
        }
        // legacy units take 4 ints each, prototype units take 5
        map.units = new int[store.units.size / 4 * 5];
        for (int i = 0; i < store.units.size; i += 4) {
            int owner = store.units.get(i);
            int clazz = store.units.get(i + 1);
            int x = store.units.get(i + 2);
            int y = store.units.get(i + 3);
            // For example, the third unit starts at i = 8, so base = 8 / 4 * 5 = 10; the added
            // slot at base + 2 is always written as 0.
            int base = i / 4 * 5;
            map.units[base] = owner;
            map.units[base + 1] = clazz;
            map.units[base + 2] = 0;
            map.units[base + 3] = x;
            map.units[base + 4] = y;
        }
        map.recommendedGold = store.recommended_gold;
        // Copies only slots 0 to 3. A null preset list gives 0 for players and -1 for alliances,
        // the same values the LegacyMapStore constructor fills in.
        for (int i = 0; i < 4; i++) {
            if (store.player_preset == null) {
                map.players[i] = 0;
            } else {
                map.players[i] = store.player_preset.get(i);
            }
            if (store.alliance_preset == null) {
                map.alliances[i] = -1;
            } else {
                map.alliances[i] = store.alliance_preset.get(i);
            }
        }
        return map;
    }

}
