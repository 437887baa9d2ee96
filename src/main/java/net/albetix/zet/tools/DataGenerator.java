/*
 * Turns the text definitions in the input directory into the game's packaged data in the output
 * directory. main first reads the 8-byte key and passes it to EncKey.set. It then parses
 * tiles.txt, which also fills a table from tile symbol to tile index, and units.txt. readMap needs
 * both that table and the parsed tiles, so both files are read before any map is converted. System
 * mods come next and then loose maps, each in sorted order. data.bin is written last: the key in
 * plain, then tiles, units and mod ids encrypted with it.
 */
package net.albetix.zet.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.CipherOutputStream;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;
import net.albetix.zet.engine.util.DataVerifier;
import net.albetix.zet.engine.util.TileValidator;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.gui.GuiJsonAdapter;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetJsonAdapter;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.util.MapUtil;
import net.albetix.zet.shared.util.ModUtil;

/**
 * Build step, run by Maven in process-classes with the definitions directory (src/main/data) and
 * the output directory (target/classes). It writes the game data with the game's own writers:
 * key.txt, tiles.txt and units.txt become data.bin (key, tiles, units, system mod ids); each
 * mods/<code>/ in workspace form (index.json, scenario.json, *.js, *.lang, stage maps as s<n>.map)
 * becomes mods/<code>/ as ModUtil extracts it, so index and files are found by id == code; each
 * maps/<name>.map becomes maps/<name>.aem, listed in maps/_list.json. Last, AtlasGenerator draws
 * the art for these tiles and units.
 */
public class DataGenerator {

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        // The first non-comment line of key.txt holds 16 hex digits, taken two at a time. For
        // example a pair "ff" parses to 255 and the byte cast stores -1. Digits past the sixteenth
        // are ignored.
        byte[] key = new byte[8];
        String hex = lines(new File(in, "key.txt")).get(0);
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        EncKey.set(key);
        // Filled by readTiles with tile symbol to tile index. readMap looks up only the first
        // character of each cell, so only one-character symbols can ever match.
        Map<String, Integer> symbols = new HashMap<>();
        ZetRuntime runtime = new ZetRuntime();
        runtime.tiles = readTiles(new File(in, "tiles.txt"), symbols);
        runtime.units = readUnits(new File(in, "units.txt"));

        File[] modDirs = new File(in, "mods").listFiles(File::isDirectory);
        // Sorting fixes the order of the mod ids written into data.bin, because listFiles returns
        // entries in no defined order.
        Arrays.sort(modDirs);
        String[] modIds = new String[modDirs.length];
        ZetJsonAdapter adapter = new GuiJsonAdapter();
        for (int i = 0; i < modDirs.length; i++) {
            ZetModIndex index = ModUtil.readWorkspaceModIndex(modDirs[i], adapter);
            // The folder name, index.id and index.code must all be equal, so the folder can be
            // found by either id or code.
            if (!modDirs[i].getName().equals(index.id) || !index.id.equals(index.code)) {
                throw new IllegalStateException("System mod " + modDirs[i] + " needs id == code == folder");
            }
            modIds[i] = index.id;
            List<FileHolder> files = new ArrayList<>(Arrays.asList(ModUtil.readWorkspaceModFiles(modDirs[i], adapter)));
            // Each stage map in the mod folder is converted to .aem bytes and added beside the
            // workspace files, so "s1.map" becomes "s1.aem".
            for (File map : modDirs[i].listFiles((dir, name) -> name.endsWith(".map"))) {
                FileHolder holder = new FileHolder();
                holder.name = map.getName().replace(".map", ".aem");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                MapUtil.write(bytes, readMap(map, runtime, symbols));
                holder.content = bytes.toByteArray();
                files.add(holder);
            }
            ModUtil.extract(index, files.toArray(new FileHolder[0]), new File(out, "mods"));
        }

        File[] maps = new File(in, "maps").listFiles((dir, name) -> name.endsWith(".map"));
        // The sorted order is also the order of the names in maps/_list.json, for example
        // ["a.aem","b.aem"].
        Arrays.sort(maps);
        String[] mapNames = new String[maps.length];
        new File(out, "maps").mkdirs();
        for (int i = 0; i < maps.length; i++) {
            mapNames[i] = maps[i].getName().replace(".map", ".aem");
            MapUtil.write(new FileOutputStream(new File(out, "maps/" + mapNames[i])), readMap(maps[i], runtime, symbols));
        }
        Files.write(new File(out, "maps/_list.json").toPath(), adapter.toJson(mapNames).getBytes(StandardCharsets.UTF_8));

        // The key goes first in plain; the rest of the same stream is encrypted with it.
        OutputStream os = new FileOutputStream(new File(out, "data.bin"));
        ZetVes.INSTANCE.toStream(os, key);
        CipherOutputStream cos = EncryptedIO.getOutputStream(key, os);
        ZetVes.INSTANCE.toStream(cos, runtime.tiles);
        ZetVes.INSTANCE.toStream(cos, runtime.units);
        ZetVes.INSTANCE.toStream(cos, modIds);
        // Closing the CipherOutputStream writes the final cipher block and closes the file stream
        // under it. The layout of data.bin is key, tiles, units, then mod ids, in that order.
        cos.close();
        // Runs after data.bin is written, with the same tile and unit arrays.
        AtlasGenerator.write(runtime.tiles, runtime.units, out);
    }

    /**
     * Lines without comments ("#" to the end) and blank lines, trimmed.
     */
    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Everything from the first "#" is dropped, so a value can never contain "#". For
            // example "3 x # note" becomes "3 x".
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Each line is "index symbol land type top defence recovery movement capturable destroyed
     * repaired category". The index may be a range such as "4-7", which creates tiles 4 through 7
     * with identical fields.
     */
    private static ZetTileDef[] readTiles(File file, Map<String, Integer> symbols) throws IOException {
        List<ZetTileDef> tiles = new ArrayList<>();
        for (String line : lines(file)) {
            String[] c = line.split("\\s+");
            String[] range = c[0].split("-");
            // For a single index such as "4", the split has one element, so the first and last
            // bound are the same.
            for (int i = Integer.parseInt(range[0]); i <= Integer.parseInt(range[range.length - 1]); i++) {
                // Indices must run contiguously from 0 with no gaps or repeats, because the list
                // position becomes the tile index.
                if (i != tiles.size()) {
                    throw new IllegalStateException("Tile " + i + " out of order");
                }
                ZetTileDef tile = new ZetTileDef();
                tile.land = c[2].equals("1");
                tile.type = Integer.parseInt(c[3]);
                tile.top = Integer.parseInt(c[4]);
                tile.defence = Integer.parseInt(c[5]);
                tile.recovery = Integer.parseInt(c[6]);
                tile.movement_point = Integer.parseInt(c[7]);
                tile.capturable = c[8].equals("1");
                tile.destroyed_tile = Integer.parseInt(c[9]);
                tile.repaired_tile = Integer.parseInt(c[10]);
                tile.category = Integer.parseInt(c[11]);
                // A symbol of "-" gives the tile no symbol. For a range with a symbol, every index
                // is put in turn, so the last index of the range is kept.
                if (!c[1].equals("-")) {
                    symbols.put(c[1], i);
                }
                tiles.add(tile);
            }
        }
        return tiles.toArray(new ZetTileDef[0]);
    }

    /**
     * Each line has 20 columns: the index, an unused second column, 17 integers, and the
     * abilities.
     */
    private static ZetUnitDef[] readUnits(File file) throws IOException {
        List<ZetUnitDef> units = new ArrayList<>();
        for (String line : lines(file)) {
            String[] c = line.split("\\s+");
            // Like tiles, units must be numbered 0, 1, 2 and so on, because list position is the
            // unit index.
            if (Integer.parseInt(c[0]) != units.size()) {
                throw new IllegalStateException("Unit " + c[0] + " out of order");
            }
            int[] v = new int[17];
            for (int i = 0; i < 17; i++) {
                v[i] = Integer.parseInt(c[i + 2]);
            }
            ZetUnitDef unit = new ZetUnitDef();
            unit.value = v[0];
            unit.occupancy = v[1];
            unit.element = v[2];
            unit.affinity = v[3];
            unit.attack = v[4];
            unit.attack_growth = v[5];
            unit.attack_type = v[6];
            unit.defence = v[7];
            unit.defence_growth = v[8];
            unit.hit_point = v[9];
            unit.hit_point_growth = v[10];
            unit.movement_point = v[11];
            unit.movement_point_growth = v[12];
            unit.minimum_range = v[13];
            unit.maximum_range = v[14];
            unit.regular = v[15] == 1;
            unit.headless = v[16] == 1;
            // Abilities are either "-" for none or a comma list of ZetUnitAbility names, stored as
            // enum ordinals. An unknown name makes valueOf throw.
            unit.abilities = c[19].equals("-") ? new int[0]
                    : Arrays.stream(c[19].split(",")).mapToInt(a -> ZetUnitAbility.valueOf(a).ordinal()).toArray();
            units.add(unit);
        }
        return units.toArray(new ZetUnitDef[0]);
    }

    /**
     * A map file has the lines "author <name>", optionally "gold <recommended gold>", then "tiles"
     * followed by one row per y of cells separated by blanks, then "units" followed by
     * "index team level x y" lines. A cell is a tile symbol of tiles.txt, followed by the owning
     * team 0-5 or n (neutral) for capturable tiles, which are neutral when it is left out. Water
     * next to land is turned into shore by the editor's TileValidator.
     */
    private static ZetMapPrototype readMap(File file, ZetRuntime runtime, Map<String, Integer> symbols) throws IOException {
        ZetMapPrototype prototype = new ZetMapPrototype();
        List<String[]> rows = new ArrayList<>();
        List<Integer> units = new ArrayList<>();
        String section = "";
        for (String line : lines(file)) {
            String[] c = line.split("\\s+");
            if (c[0].equals("author")) {
                // Skips the six characters of "author" and keeps the rest of the line, including
                // any inner spaces.
                prototype.author = line.substring(6).trim();
            } else if (c[0].equals("gold")) {
                prototype.recommendedGold = Integer.parseInt(c[1]);
            } else if (c[0].equals("tiles") || c[0].equals("units")) {
                section = c[0];
            } else if (section.equals("tiles")) {
                rows.add(c);
            } else {
                // Unit numbers are flattened into one list, five per unit. A line may hold more or
                // fewer than five numbers, as long as the total stays aligned.
                for (String value : c) {
                    units.add(Integer.parseInt(value));
                }
            }
        }
        // The width comes from the first row and the height from the row count. A shorter later
        // row throws when indexed.
        ZetMap map = new ZetMap().init(rows.get(0).length, rows.size());
        TreeSet<Integer> teams = new TreeSet<>();
        for (int y = 0; y < map.height; y++) {
            for (int x = 0; x < map.width; x++) {
                String cell = rows.get(y)[x];
                Integer index = symbols.get(cell.substring(0, 1));
                if (index == null) {
                    throw new IllegalStateException(file + ": unknown tile " + cell);
                }
                // For example, "A3" gives team 3 and "An" gives neutral 4094. A bare cell gives
                // 4094 if its tile is capturable and 4095 otherwise.
                int team = cell.length() > 1 ? (cell.charAt(1) == 'n' ? 4094 : cell.charAt(1) - '0')
                        : (runtime.tiles[index].capturable ? 4094 : 4095);
                if (team < 6) {
                    teams.add(team);
                }
                map.tileSet(x, y, ZetUtility.tileCreate(index, team));
            }
        }
        // Validation runs only after every cell is set, because the shore rule looks at
        // neighbouring tiles.
        TileValidator validator = new TileValidator(runtime);
        for (int y = 0; y < map.height; y++) {
            for (int x = 0; x < map.width; x++) {
                validator.validate(map, x, y);
            }
        }
        prototype.width = map.width;
        prototype.height = map.height;
        prototype.tiles = map.toPrototype().tiles;
        prototype.units = units.stream().mapToInt(Integer::intValue).toArray();
        // Offset 1 of each five-number group is the team. The TreeSet merges these with the tile
        // owners, sorted and unique: tile team 0 and unit team 2 give [0, 2].
        for (int i = 1; i < prototype.units.length; i += 5) {
            teams.add(prototype.units[i]);
        }
        prototype.teams = teams.stream().mapToInt(Integer::intValue).toArray();
        // Players and alliances are left for the game settings to choose.
        Arrays.fill(prototype.alliances, -1);
        return new DataVerifier(runtime).verifyMapPrototype(prototype);
    }

}
