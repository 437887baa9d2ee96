/*
 * Plain stand-in of the game's server (not part of the game): serves the client's HTTP API
 * (POST /api/<name>) and its WebSocket (/ws) on one port, 127.0.0.1:7788 for ServerRegion.TEST,
 * in the client's format (encrypted Packet, key from data.bin when present on the class path).
 * All state lives in memory; mail is replaced by lines in its log. Robot play, ranking scores and
 * push notifications are the real server's work and are not done here.
 */
package net.albetix.zet.server;

import static net.albetix.zet.shared.network.NetworkCodes.ERROR_NOT_FOUND;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_OPERATION_FAIL;
import static net.albetix.zet.shared.network.NetworkCodes.OK;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.util.ModUtil;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class StandInServer extends Dispatcher {

    public static final int PORT = 7788;

    final MockWebServer web = new MockWebServer();
    final ZetRuntime runtime = new ZetRuntime();
    final List<ZetModIndex> systemMods = new ArrayList<>();
    public final Accounts accounts = new Accounts(this);
    final Contents contents = new Contents(this);
    final Games games = new Games(this);
    private final List<Socket> sockets = new ArrayList<>();
    private long ids;

    public static void main(String[] args) throws Exception {
        new StandInServer().start(PORT);
        Thread.currentThread().join();
    }

    public StandInServer start(int port) throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/data.bin");
        if (in != null) {
            // same reading as the game's start: the key in plain, then the rest decrypted with it
            EncKey.set(ZetVes.INSTANCE.fromStream(in, byte[].class));
            InputStream data = EncryptedIO.getInputStream(EncKey.get(), in);
            runtime.tiles = ZetVes.INSTANCE.fromStream(data, ZetTileDef[].class);
            runtime.units = ZetVes.INSTANCE.fromStream(data, ZetUnitDef[].class);
            systemMods.addAll(ModUtil.listSystemMods(data));
            data.close();
        } else {
            log("no data.bin on the class path: built-in key, no runtime");
        }
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), port);
        log("listening on 127.0.0.1:" + port);
        return this;
    }

    public void stop() throws Exception {
        web.shutdown();
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    static Fail fail(int code) {
        return new Fail(code);
    }

    static Packet ok() {
        return new Packet().code(OK);
    }

    /** One page of 20 entries, as the client's lists show them. */
    static <T> List<T> page(List<T> list, int page) {
        return list.subList(Math.min(list.size(), page * 20), Math.min(list.size(), page * 20 + 20));
    }

    synchronized String id() {
        return String.valueOf(++ids);
    }

    /** A file of a mod by its code: an uploaded mod's file, else mods/<code>/<name> on the class path. */
    InputStream modFile(String code, String name) {
        byte[] uploaded = contents.modFile(code, name);
        InputStream in = uploaded != null ? new ByteArrayInputStream(uploaded)
                : StandInServer.class.getResourceAsStream("/mods/" + code + "/" + name);
        if (in == null) throw fail(ERROR_NOT_FOUND);
        return in;
    }

    /** The mod providing a campaign (stage >= 0) or skirmish mode; its modified is the game's version. */
    ZetModIndex mod(String code, int stage) {
        ZetModType type = stage >= 0 ? ZetModType.CAMPAIGN : ZetModType.SKIRMISH;
        for (ZetModIndex index : contents.modList(systemMods)) {
            if (index.type == type && index.code.equals(code)) return index;
        }
        return null;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        web.takeRequest(0, TimeUnit.SECONDS); // the mock server records every request; drop it
        if ("/ws".equals(request.getPath())) {
            return new MockResponse().withWebSocketUpgrade(new Socket());
        }
        String name = request.getPath().replaceFirst("^/api/", "");
        Packet reply;
        synchronized (this) {
            try {
                Packet packet = ZetVes.INSTANCE.fromEncryptedBytes(EncKey.get(), request.getBody().readByteArray(), Packet.class);
                reply = accounts.handle(name, packet);
                if (reply == null) reply = contents.handle(name, packet);
                if (reply == null) reply = games.handle(name, packet);
                if (reply == null) reply = new Packet().code(ERROR_NOT_FOUND);
            } catch (Fail f) {
                reply = new Packet().code(f.code);
            } catch (Exception e) {
                log(name + ": " + e);
                reply = new Packet().code(ERROR_OPERATION_FAIL);
            }
        }
        log(name + " -> " + reply.code);
        try {
            return new MockResponse().setBody(new Buffer().write(ZetVes.INSTANCE.toEncryptedBytes(EncKey.get(), reply)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a packet to every socket of a game (code 3: the game changed, poll game_update). */
    void push(String gid, Packet packet) {
        for (Socket socket : sockets) {
            if (gid.equals(socket.gid)) socket.send(packet);
        }
    }

    void push(String gid) {
        push(gid, new Packet().code(3));
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** One client socket: hello (1 {a1, i}) ties it to a user and a game, then chat (2 {m4}). */
    private class Socket extends WebSocketListener {
        WebSocket ws;
        String gid;
        String username;

        void send(Packet packet) {
            try {
                ws.send(ByteString.of(ZetVes.INSTANCE.toEncryptedBytes(EncKey.get(), packet)));
            } catch (Exception e) {
                log("socket: " + e);
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            synchronized (StandInServer.this) {
                try {
                    Packet packet = ZetVes.INSTANCE.fromEncryptedBytes(EncKey.get(), bytes.toByteArray(), Packet.class);
                    if (packet.code == 1 && gid == null) {
                        Accounts.User user = accounts.user(packet.getString("a1", null));
                        Games.Game game = games.games.get(packet.getString("i", null));
                        if (user == null || game == null) {
                            webSocket.close(4001, null);
                            return;
                        }
                        gid = game.id;
                        username = user.username;
                        sockets.add(this);
                        push(gid, new Packet().code(5).append("u1", username));
                    } else if (packet.code == 2 && gid != null) {
                        String line = username + ": " + packet.getString("m4", "");
                        games.games.get(gid).messages.add(line);
                        push(gid, new Packet().code(2).append("m4", line));
                    }
                } catch (Exception e) {
                    log("socket: " + e);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (StandInServer.this) {
                if (sockets.remove(this)) push(gid, new Packet().code(4).append("u1", username));
            }
        }
    }
}
