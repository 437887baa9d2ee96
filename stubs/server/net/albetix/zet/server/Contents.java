/*
 * Part of the plain stand-in of the game's server (see StandInServer): uploaded maps, mods and
 * campaign walkthroughs, kept in memory. Walkthroughs get no score or rank (rank 0 = "exists,
 * unranked"): scoring is the real server's work.
 */
package net.albetix.zet.server;

import static net.albetix.zet.server.StandInServer.fail;
import static net.albetix.zet.server.StandInServer.ok;
import static net.albetix.zet.server.StandInServer.page;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_BAD_REQUEST;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_FORBIDDEN;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_INVALID_MAP_NAME;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_NOT_FOUND;
import static net.albetix.zet.shared.network.NetworkCodes.INFO_UPDATED;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.network.MapFilter;
import net.albetix.zet.shared.network.MapSnapshot;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.Walkthrough;
import net.albetix.zet.shared.network.WalkthroughRank;
import net.albetix.zet.shared.network.WalkthroughSnapshot;

class Contents {

    private final StandInServer server;
    final Map<String, MapEntry> maps = new LinkedHashMap<>();
    private final Map<String, ZetModIndex> mods = new LinkedHashMap<>();
    private final Map<String, FileHolder[]> modFiles = new LinkedHashMap<>();
    private final List<WalkthroughEntry> walkthroughs = new ArrayList<>();

    Contents(StandInServer server) {
        this.server = server;
    }

    static class MapEntry {
        final MapSnapshot snapshot = new MapSnapshot();
        final Set<String> fans = new HashSet<>();
        ZetMapPrototype map;
        int downloads;
    }

    private static class WalkthroughEntry {
        final WalkthroughSnapshot snapshot = new WalkthroughSnapshot();
        final Walkthrough walkthrough = new Walkthrough();
    }

    List<ZetModIndex> modList(List<ZetModIndex> systemMods) {
        List<ZetModIndex> list = new ArrayList<>(systemMods);
        list.addAll(mods.values());
        return list;
    }

    byte[] modFile(String code, String name) {
        for (ZetModIndex index : mods.values()) {
            if (index.code.equals(code)) {
                for (FileHolder file : modFiles.get(index.id)) {
                    if (file.name.equals(name)) return file.content;
                }
            }
        }
        return null;
    }

    private <T> T found(T value) {
        if (value == null) throw fail(ERROR_NOT_FOUND);
        return value;
    }

    private void owner(Accounts.User user, String uid) {
        if (!user.admin && !user.id.equals(uid)) throw fail(ERROR_FORBIDDEN);
    }

    Packet handle(String name, Packet p) {
        Accounts accounts = server.accounts;
        long now = System.currentTimeMillis();
        switch (name) {
            case "map_add": {
                Accounts.User me = accounts.verified(p);
                String mapName = p.getString("n1", "").trim();
                ZetMapPrototype map = p.getObject("m", ZetMapPrototype.class);
                if (mapName.isEmpty()) throw fail(ERROR_INVALID_MAP_NAME);
                if (map == null || map.teams == null) throw fail(ERROR_BAD_REQUEST);
                for (MapEntry entry : maps.values()) {
                    // the same name again from its uploader replaces the map: "updated"
                    if (entry.snapshot.uid.equals(me.id) && entry.snapshot.mapName.equalsIgnoreCase(mapName)) {
                        entry.map = map;
                        entry.snapshot.teams = map.teams.length;
                        entry.snapshot.modified = now;
                        throw fail(INFO_UPDATED);
                    }
                }
                MapEntry entry = new MapEntry();
                entry.map = map;
                MapSnapshot s = entry.snapshot;
                s.id = server.id();
                s.mapName = mapName;
                s.uid = me.id;
                s.username = me.username;
                s.teams = map.teams.length;
                s.created = s.modified = now;
                maps.put(s.id, entry);
                return ok();
            }
            case "map_list": {
                Accounts.User me = accounts.user(p.getString("a1", null));
                MapFilter f = p.getObject("f2", MapFilter.class);
                if (f == null) f = new MapFilter();
                List<MapEntry> list = new ArrayList<>();
                for (MapEntry e : maps.values()) {
                    if ((f.recommended && !e.snapshot.recommended)
                            || (f.mine && (me == null || !me.id.equals(e.snapshot.uid)))
                            || (f.favorite && (me == null || !e.fans.contains(me.id)))
                            || (f.author != null && !f.author.equalsIgnoreCase(e.snapshot.username))
                            || (f.teams > 0 && f.teams != e.snapshot.teams)) continue;
                    list.add(0, e); // newest first
                }
                if (f.sortByDownloads) list.sort(Comparator.comparingInt((MapEntry e) -> -e.downloads));
                List<MapSnapshot> result = new ArrayList<>();
                for (MapEntry e : page(list, p.getInt("p", 0))) {
                    e.snapshot.favorites = e.fans.size();
                    e.snapshot.favorite = me != null && e.fans.contains(me.id);
                    result.add(e.snapshot);
                }
                return ok().append("s2", result.toArray(new MapSnapshot[0]));
            }
            case "map_get": {
                MapEntry entry = found(maps.get(p.getString("i", "")));
                entry.downloads++;
                return ok().append("m", entry.map);
            }
            case "map_favorite": {
                Accounts.User me = accounts.me(p);
                MapEntry entry = found(maps.get(p.getString("i", "")));
                if (p.getBoolean("f", false)) entry.fans.add(me.id);
                else entry.fans.remove(me.id);
                return ok();
            }
            case "map_recommend":
                accounts.admin(p);
                found(maps.get(p.getString("i", ""))).snapshot.recommended = p.getBoolean("r", false);
                return ok();
            case "map_delete": {
                Accounts.User me = accounts.me(p);
                owner(me, found(maps.get(p.getString("i", ""))).snapshot.uid);
                maps.remove(p.getString("i", ""));
                return ok();
            }
            case "mod_add": {
                Accounts.User me = accounts.verified(p);
                ZetModIndex index = new ZetModIndex();
                index.type = p.getObject("t1", ZetModType.class);
                index.name = p.getString("n1", null);
                index.code = p.getString("c", null);
                FileHolder[] files = p.getObject("f1", FileHolder[].class);
                if (index.type == null || index.code == null || files == null) throw fail(ERROR_BAD_REQUEST);
                // a code stays with one uploader, and system mods keep theirs
                for (ZetModIndex other : modList(server.systemMods)) {
                    if (other.code.equals(index.code) && !me.id.equals(other.uid)) throw fail(ERROR_FORBIDDEN);
                }
                ZetModIndex old = mods.get(p.getString("i", ""));
                if (old != null) owner(me, old.uid);
                index.id = old != null ? old.id : server.id();
                index.uid = me.id;
                index.username = me.username;
                index.modified = now;
                mods.values().removeIf(m -> m.code.equals(index.code));
                mods.put(index.id, index);
                modFiles.put(index.id, files);
                modFiles.keySet().retainAll(mods.keySet());
                return ok().append("i1", index);
            }
            case "mod_list": {
                ZetModType type = p.getObject("t1", ZetModType.class);
                List<ZetModIndex> list = new ArrayList<>();
                for (ZetModIndex index : mods.values()) {
                    if (type == null || index.type == type) list.add(index);
                }
                return ok().append("m3", list.toArray(new ZetModIndex[0]));
            }
            case "mod_get":
                return ok().append("f1", found(modFiles.get(p.getString("i", ""))));
            case "mod_peek":
                for (ZetModIndex index : modList(server.systemMods)) {
                    if (index.code.equals(p.getString("s", ""))) return ok().append("n1", index.name);
                }
                throw fail(ERROR_NOT_FOUND);
            case "mod_update": {
                String[] ids = p.getObject("i", String[].class);
                long[] modified = p.getObject("m2", long[].class);
                List<ZetModIndex> outdated = new ArrayList<>();
                for (int i = 0; ids != null && modified != null && i < Math.min(ids.length, modified.length); i++) {
                    ZetModIndex index = mods.get(ids[i]);
                    if (index != null && index.modified != modified[i]) outdated.add(index);
                }
                return ok().append("i1", outdated.toArray(new ZetModIndex[0]));
            }
            case "mod_delete": {
                Accounts.User me = accounts.me(p);
                owner(me, found(mods.get(p.getString("i", ""))).uid);
                mods.remove(p.getString("i", ""));
                modFiles.remove(p.getString("i", ""));
                return ok();
            }
            case "walkthrough_add": {
                Accounts.User me = accounts.verified(p);
                WalkthroughEntry entry = new WalkthroughEntry();
                Walkthrough w = entry.walkthrough;
                w.stageCode = p.getString("s", null);
                w.stageNumber = p.getInt("s1", -1);
                w.seed = p.getLong("s4", -1);
                w.actions = p.getObject("a2", ZetAction[].class);
                if (w.stageCode == null || w.actions == null) throw fail(ERROR_BAD_REQUEST);
                walkthroughs.removeIf(e -> e.snapshot.uid.equals(me.id)
                        && e.walkthrough.stageCode.equals(w.stageCode) && e.walkthrough.stageNumber == w.stageNumber);
                entry.snapshot.id = server.id();
                entry.snapshot.uid = me.id;
                entry.snapshot.username = me.username;
                walkthroughs.add(entry);
                return ok();
            }
            case "walkthrough_list": {
                List<WalkthroughSnapshot> list = new ArrayList<>();
                for (WalkthroughEntry e : stage(p)) list.add(e.snapshot);
                return ok().append("s2", page(list, p.getInt("p", 0)).toArray(new WalkthroughSnapshot[0]));
            }
            case "walkthrough_get":
                return ok().append("w", walkthrough(p).walkthrough);
            case "walkthrough_rank": {
                Accounts.User me = accounts.me(p);
                for (WalkthroughEntry e : stage(p)) {
                    if (e.snapshot.uid.equals(me.id)) return ok().append("r2", WalkthroughRank.create(e.snapshot.id, 0, 0, 0));
                }
                return ok().append("r2", WalkthroughRank.create(null, -1, 0, 0));
            }
            case "walkthrough_recommend":
                accounts.admin(p);
                walkthrough(p).snapshot.recommended = p.getBoolean("r", false);
                return ok();
            default:
                return null;
        }
    }

    /** The walkthrough of id "i"; 150 when there is none. */
    private WalkthroughEntry walkthrough(Packet p) {
        for (WalkthroughEntry e : walkthroughs) {
            if (e.snapshot.id.equals(p.getString("i", ""))) return e;
        }
        throw fail(ERROR_NOT_FOUND);
    }

    private List<WalkthroughEntry> stage(Packet p) {
        List<WalkthroughEntry> list = new ArrayList<>();
        for (WalkthroughEntry e : walkthroughs) {
            if (Objects.equals(e.walkthrough.stageCode, p.getString("s", null)) && e.walkthrough.stageNumber == p.getInt("s1", -1)) {
                list.add(e);
            }
        }
        return list;
    }
}
