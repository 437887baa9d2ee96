/*
 * Part of the plain stand-in of the game's server (see StandInServer): online games in memory,
 * from the room to the turn exchange. It does not run the rules: it completes the configuration
 * the client sent from data.bin and the map or campaign stage, relays the players' action batches
 * and pushes code 3 on every change. Robot slots are nobody's turn here (robot play is the real
 * server's work). A batch that ends in neither NEXT_TURN nor SURRENDER is only sent at game over,
 * so it closes the game; so does a surrender that leaves the teams of one alliance alone.
 */
package net.albetix.zet.server;

import static net.albetix.zet.server.StandInServer.fail;
import static net.albetix.zet.server.StandInServer.ok;
import static net.albetix.zet.server.StandInServer.page;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_BAD_REQUEST;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_FORBIDDEN;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_GAME_CLOSED;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_NOT_FOUND;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_OPERATION_FAIL;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_OUTDATED;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_OUT_OF_SYNC;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.ZetEvent;
import net.albetix.zet.engine.ZetSystem;
import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.AccountSnapshot;
import net.albetix.zet.shared.network.GameCloseReason;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.GameSnapshot;
import net.albetix.zet.shared.network.GameStatus;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.GameUpdate;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.PlayerAssign;
import net.albetix.zet.shared.util.MapUtil;

class Games {

    private final StandInServer server;
    final Map<String, Game> games = new LinkedHashMap<>();

    Games(StandInServer server) {
        this.server = server;
    }

    static class Game {
        String id, host, hostUsername, name;
        GameType type;
        GameTimeout timeout;
        GameStatus status = GameStatus.OPEN;
        long created, deadline;
        ZetConfiguration config;
        final PlayerAssign[] assignments = new PlayerAssign[EngineGlobalConst.MAX_TEAMS];
        final List<String> messages = new ArrayList<>();
        final List<ZetAction> actions = new ArrayList<>();
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> surrendered = new HashSet<>();
        /** Per user: {sync token, cursor = actions already handed to that user}. */
        final Map<String, int[]> sync = new HashMap<>();
    }

    private Game game(String id) {
        Game game = id == null ? null : games.get(id);
        if (game == null) throw fail(ERROR_NOT_FOUND);
        return game;
    }

    private ZetMapPrototype map(MapSelection selection) throws Exception {
        if (selection == null) throw fail(ERROR_BAD_REQUEST);
        switch (selection.type) {
            case USER:
                if (selection.prototype == null) throw fail(ERROR_BAD_REQUEST);
                return selection.prototype;
            case ID: {
                Contents.MapEntry entry = server.contents.maps.get(selection.value);
                if (entry == null) throw fail(ERROR_NOT_FOUND);
                return entry.map;
            }
            default: {
                InputStream in = Games.class.getResourceAsStream("/maps/" + selection.value);
                if (in == null) throw fail(ERROR_NOT_FOUND);
                return MapUtil.read(in);
            }
        }
    }

    private void close(Game game, GameCloseReason reason, Accounts.User by) {
        game.status = GameStatus.CLOSED;
        if (reason != GameCloseReason.GAME_OVER) {
            for (String uid : game.members) {
                if (!uid.equals(by.id)) server.accounts.notify(server.accounts.users.get(uid), reason.value, game.name, null, by);
            }
        }
    }

    private GameSnapshot snapshot(Game game) {
        GameSnapshot s = new GameSnapshot();
        s.id = game.id;
        s.host = game.host;
        s.hostUsername = game.hostUsername;
        s.name = game.name;
        s.type = game.type;
        s.timeout = game.timeout;
        s.status = game.status;
        s.stageCode = game.config.stageCode;
        s.stageNumber = game.config.stageNumber;
        s.occupancy = game.config.teamOccupancyCaps[0];
        s.created = game.created;
        ZetModIndex mod = server.mod(game.config.stageCode, game.config.stageNumber);
        s.version = mod == null ? 0 : mod.modified;
        return s;
    }

    Packet handle(String name, Packet p) throws Exception {
        Accounts accounts = server.accounts;
        long now = System.currentTimeMillis();
        if (name.equals("game_add")) {
            Accounts.User me = accounts.verified(p);
            ZetConfiguration c = p.getObject("c1", ZetConfiguration.class);
            Game g = new Game();
            g.type = p.getObject("t1", GameType.class);
            g.timeout = p.getObject("t2", GameTimeout.class);
            if (c == null || c.stageCode == null || c.teamAssigns == null || g.type == null || g.timeout == null) throw fail(ERROR_BAD_REQUEST);
            // the client sends what it chose; runtime, map and a campaign stage's teams come from the data
            c.replay = false;
            c.runtime = server.runtime;
            if (c.stageNumber >= 0) {
                CampaignScenario scenario = ZetVes.INSTANCE.fromEncryptedStream(EncKey.get(),
                        server.modFile(c.stageCode, "scenario.json"), CampaignScenario.class);
                if (c.stageNumber >= scenario.stages.length) throw fail(ERROR_BAD_REQUEST);
                c.map = MapUtil.read(server.modFile(c.stageCode, "s" + (c.stageNumber + 1) + ".aem"));
                c.rule = new ZetRule();
                scenario.stages[c.stageNumber].initTeams(c);
            } else {
                c.map = map(p.getObject("m", MapSelection.class));
            }
            if (c.seed == 0) c.seed = System.nanoTime();
            g.config = c;
            g.id = server.id();
            g.name = p.getString("n1", "");
            g.host = me.id;
            g.hostUsername = me.username;
            g.created = now;
            g.deadline = now + g.timeout.getMillis();
            for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
                g.assignments[i] = new PlayerAssign();
                g.assignments[i].type = c.teamAssigns[i] == EngineGlobalConst.PLAYER_ROBOT ? EngineGlobalConst.PLAYER_ROBOT : EngineGlobalConst.PLAYER_NONE;
            }
            g.members.add(me.id);
            games.put(g.id, g);
            return ok().append("i", g.id);
        }
        if (name.equals("game_list")) {
            Accounts.User me = accounts.me(p);
            boolean mine = p.getBoolean("s3", false), finished = p.getBoolean("f4", false);
            List<GameSnapshot> list = new ArrayList<>();
            for (Game g : games.values()) {
                boolean member = g.members.contains(me.id), open = g.status != GameStatus.CLOSED;
                if (finished ? !open && (member || g.type == GameType.PUBLIC)
                        : open && (mine ? member : g.type == GameType.PUBLIC)) {
                    list.add(0, snapshot(g)); // newest first
                }
            }
            return ok().append("s2", page(list, p.getInt("p", 0)).toArray(new GameSnapshot[0]));
        }
        if (!name.startsWith("game_")) return null;
        if (name.equals("game_invite_accept")) {
            Accounts.User me = accounts.me(p);
            Game g = game(accounts.take(me, p.getString("n2", "")).getValue());
            if (g.status == GameStatus.CLOSED) throw fail(ERROR_GAME_CLOSED);
            g.members.add(me.id);
            server.push(g.id);
            return ok().append("i", g.id);
        }
        Game g = game(p.getString(name.equals("game_invite") ? "g" : "i", null));
        if (name.equals("game_preview")) {
            if (p.getInt("v1", 0) != EngineGlobalConst.VERSION) throw fail(ERROR_OUTDATED);
            ZetSystem system = new ZetSystem();
            system.runtime.set(server.runtime);
            return ok().append("m", system.createMap(g.config.map));
        }
        if (name.equals("game_players_list")) {
            List<AccountSnapshot> list = new ArrayList<>();
            for (String uid : g.members) list.add(accounts.users.get(uid).snapshot());
            return ok().append("p3", list.toArray(new AccountSnapshot[0]));
        }
        Accounts.User me = accounts.me(p);
        int[] sync = g.sync.computeIfAbsent(me.id, k -> new int[2]);
        int team = p.getInt("t3", -1);
        switch (name) {
            case "game_get": {
                if (p.getInt("v1", 0) != EngineGlobalConst.VERSION) throw fail(ERROR_OUTDATED);
                GameInstance gi = new GameInstance();
                gi.id = g.id;
                gi.host = g.host;
                gi.type = g.type;
                gi.status = g.status;
                gi.timeoutMillis = g.deadline;
                gi.assignments = g.assignments;
                gi.messages = g.messages.toArray(new String[0]);
                gi.config = g.config;
                gi.syncToken = sync[0];
                gi.actionCursor = sync[1];
                gi.actions = g.actions.toArray(new ZetAction[0]);
                sync[1] = g.actions.size();
                return ok().append("g", gi);
            }
            case "game_update": {
                if (p.getInt("t", -1) != sync[0]) throw fail(ERROR_OUT_OF_SYNC);
                GameUpdate u = new GameUpdate();
                u.status = g.status;
                u.timeoutMillis = g.deadline;
                u.assignments = g.assignments;
                u.actions = g.actions.subList(sync[1], g.actions.size()).toArray(new ZetAction[0]);
                sync[1] = g.actions.size();
                sync[0]++;
                return ok().append("u2", u);
            }
            case "game_invite":
                accounts.notify(accounts.get(p.getString("i", null)), 3, g.id, null, me);
                return ok();
            case "game_close":
                accounts.admin(p);
                close(g, GameCloseReason.ADMIN, me);
                break;
            default:
                // every other call changes a game that is still running
                if (g.status == GameStatus.CLOSED) throw fail(ERROR_GAME_CLOSED);
                switch (name) {
                    case "game_join":
                        g.members.add(me.id);
                        break;
                    case "game_leave":
                        if (me.id.equals(g.host)) {
                            close(g, GameCloseReason.HOST_LEAVE, me);
                        } else {
                            for (PlayerAssign a : g.assignments) {
                                if (g.status == GameStatus.OPEN && me.id.equals(a.uid)) {
                                    a.type = EngineGlobalConst.PLAYER_NONE;
                                    a.uid = a.username = null;
                                }
                            }
                            g.members.remove(me.id);
                        }
                        break;
                    case "game_slot_enter":
                        if (g.status != GameStatus.OPEN || team < 0 || team > 5
                                || g.config.teamAssigns[team] != EngineGlobalConst.PLAYER_HUMAN || g.assignments[team].type != EngineGlobalConst.PLAYER_NONE) throw fail(ERROR_OPERATION_FAIL);
                        g.assignments[team].type = EngineGlobalConst.PLAYER_HUMAN;
                        g.assignments[team].uid = me.id;
                        g.assignments[team].username = me.username;
                        g.members.add(me.id);
                        break;
                    case "game_slot_leave":
                        if (g.status != GameStatus.OPEN || team < 0 || team > 5 || !me.id.equals(g.assignments[team].uid)) throw fail(ERROR_OPERATION_FAIL);
                        g.assignments[team] = new PlayerAssign();
                        break;
                    case "game_start":
                        if (!me.id.equals(g.host)) throw fail(ERROR_FORBIDDEN);
                        if (g.status != GameStatus.OPEN) throw fail(ERROR_OPERATION_FAIL);
                        g.status = GameStatus.STARTED;
                        g.deadline = now + g.timeout.getMillis();
                        break;
                    case "game_act": {
                        ZetAction[] batch = p.getObject("a2", ZetAction[].class);
                        if (batch == null) throw fail(ERROR_BAD_REQUEST);
                        if (g.status != GameStatus.STARTED) throw fail(ERROR_OPERATION_FAIL);
                        if (Arrays.stream(g.assignments).noneMatch(a -> me.id.equals(a.uid))) throw fail(ERROR_FORBIDDEN);
                        if (sync[1] < g.actions.size()) throw fail(ERROR_OUT_OF_SYNC);
                        g.actions.addAll(Arrays.asList(batch));
                        sync[1] = g.actions.size();
                        g.deadline = now + g.timeout.getMillis();
                        ZetEvent.Op last = batch.length == 0 ? null : batch[batch.length - 1].event;
                        if (last == ZetEvent.Op.SURRENDER) g.surrendered.add(me.id);
                        // the teams still playing, by alliance: one left ends the game
                        Set<Integer> alliances = new HashSet<>();
                        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
                            PlayerAssign a = g.assignments[i];
                            if (a.type != EngineGlobalConst.PLAYER_NONE && !g.surrendered.contains(a.uid)) alliances.add(g.config.teamAlliances[i]);
                        }
                        if (last != ZetEvent.Op.NEXT_TURN && (last != ZetEvent.Op.SURRENDER || alliances.size() < 2)) {
                            close(g, GameCloseReason.GAME_OVER, me);
                        }
                        break;
                    }
                    default:
                        throw fail(ERROR_NOT_FOUND);
                }
        }
        server.push(g.id);
        return ok();
    }
}
