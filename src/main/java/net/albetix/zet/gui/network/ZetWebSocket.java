/*
 * Keeps one encrypted WebSocket session to a single game, identified by a game id, and turns its
 * traffic into Listener callbacks. connect opens a socket through context.network with a fresh
 * ZetWebSocketListener, whose OkHttp callbacks decode packets and pass each event through
 * context.postSync before any Listener method runs. Outgoing chat goes through sendMessage and
 * sendPacket, which encrypt each Packet with the key from EncKey. The fields ws and handler are
 * set and cleared together, and the per-socket closed flag makes callbacks from a replaced or
 * closed socket do nothing. Unexpected closes and failures lead to reconnect, which tries up to
 * three times before reporting code -1.
 */
package net.albetix.zet.gui.network;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.network.Packet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ZetWebSocket {

    private final ZetApplication context;
    private ZetWebSocketListener handler;
    private WebSocket ws;

    /**
     * May be null, in which case every fired event is dropped.
     */
    public Listener listener;

    /**
     * Counts consecutive reconnect attempts and is reset to 0 by a successful onOpen or after
     * giving up.
     */
    private int retry = 0;

    public ZetWebSocket(ZetApplication context) {
        this.context = context;
    }

    public void connect(String gid) {
        // Reuses the open socket only when it already serves the same game id; short-circuiting
        // keeps handler from being read while ws is null.
        if (!connected() || !gid.equals(handler.gid)) {
            disconnect();
            handler = new ZetWebSocketListener(gid);
            ws = context.network.newWebSocket(handler);
        }
    }

    public boolean connected() {
        return ws != null;
    }

    public void disconnect() {
        if (ws != null) {
            // Flag the old handler before closing, otherwise its late callbacks would still fire
            // events or schedule a reconnect for a socket that is no longer current.
            handler.closed = true;
            try {
                // Close errors are swallowed so that ws and handler are still cleared below.
                ws.close(4002, "lv");
            } catch (Exception ignored) {

            }
        }
        ws = null;
        handler = null;
    }

    public void sendMessage(final String message) {
        if (ws != null && handler != null) {
            // The packet is built and sent through postAsync rather than on the caller's thread;
            // code 2 with text under m4 is the same shape onMessage treats as a chat message.
            context.postAsync(new Runnable() {
                @Override
                public void run() {
                    Packet packet = new Packet().code(2)
                            .append("m4", message);
                    sendPacket(packet);
                }
            });
        }
    }

    private void fireConnectEvent() {
        // Reading the field once means the null check and the call use the same reference even if
        // listener is reassigned in between.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onSocketConnect();
        }
    }

    private void fireDisconnectEvent(int code) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onSocketDisconnect(code);
        }
    }

    private void fireGameCloseEvent() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onGameClose();
        }
    }

    private void fireGameUpdateEvent() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onGameUpdate();
        }
    }

    private void fireMessageEvent(String message) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onGameMessage(message);
        }
    }

    private void fireReconnectFailEvent() {
        Listener listener = this.listener;
        if (listener != null) {
            // -1 is not a close code the server sends here, so listeners can tell a failed
            // reconnect apart from a real close.
            listener.onSocketDisconnect(-1);
        }
    }

    private void reconnect() {
        // With retry at 0, the first three failures raise it to 1, 2 and 3 and reconnect; the
        // fourth makes it 4, which exceeds 3 and gives up.
        if (++retry > 3 || ws == null) {
            retry = 0;
            disconnect();
            fireReconnectFailEvent();
        } else {
            fireMessageEvent(Lang.getText("M_INFO_RECONNECTING"));
            // drop the dead socket first, otherwise connect() sees the same game and does nothing
            String gid = handler.gid;
            disconnect();
            connect(gid);
        }
    }

    private void sendPacket(Packet packet) {
        try {
            // Encryption or send errors are printed, not thrown, so neither sendMessage nor onOpen
            // sees them.
            byte[] bs = ZetVes.INSTANCE.toEncryptedBytes(EncKey.get(), packet);
            ws.send(ByteString.of(bs));
        } catch (Exception ex) {
            context.printException(ex);
        }
    }

    public interface Listener {

        void onSocketConnect();

        void onSocketDisconnect(int code);

        void onGameUpdate();

        void onGameMessage(String message);

        void onGameClose();
    }

    private class ZetWebSocketListener extends WebSocketListener {

        private final String gid;

        /**
         * Volatile because disconnect sets it on the caller's thread while OkHttp reads it on its
         * own callback threads.
         */
        private volatile boolean closed = false;

        private ZetWebSocketListener(String gid) {
            this.gid = gid;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (closed) {
                return;
            }
            // A successful handshake starts the retry budget over.
            retry = 0;
            String authToken = context.preferences.getAuthToken();
            // Code 1 is the join packet carrying the stored auth token under a1 and the game id
            // under i.
            Packet packet = new Packet().code(1)
                    .append("a1", authToken).append("i", gid);
            sendPacket(packet);
            context.postSync(new Runnable() {
                @Override
                public void run() {
                    fireConnectEvent();
                }
            });
        }

        @Override
        public void onClosed(WebSocket socket, final int code, String reason) {
            if (closed) {
                return;
            }
            // 4000 reports the game as closed and still tries to reconnect; 4001 and 4002 only
            // report the disconnect with their code; any other code just reconnects.
            switch (code) {
                case 4000:
                    context.postSync(new Runnable() {
                        @Override
                        public void run() {
                            fireGameCloseEvent();
                        }
                    });
                    // falls through to a reconnect attempt
                default:
                    context.postSync(new Runnable() {
                        @Override
                        public void run() {
                            reconnect();
                        }
                    });
                    break;
                case 4001:
                case 4002:
                    context.postSync(new Runnable() {
                        @Override
                        public void run() {
                            fireDisconnectEvent(code);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString data) {
            if (closed) {
                return;
            }
            try {
                Packet packet = ZetVes.INSTANCE.fromEncryptedBytes(
                        EncKey.get(), data.toByteArray(), Packet.class);
                // Codes 3, 5, 4 and 2 map to game update, user joined, user left and chat message;
                // any other code is ignored.
                switch (packet.code) {
                    case 3:
                        context.postSync(new Runnable() {
                            @Override
                            public void run() {
                                fireGameUpdateEvent();
                            }
                        });
                        break;
                    case 5: {
                        // A missing user name becomes an empty string inside the localized text.
                        final String username = packet.getString("u1", "");
                        context.postSync(new Runnable() {
                            @Override
                            public void run() {
                                fireMessageEvent(Lang.getText(
                                        "M_INFO_USER_CONNECT", username));
                            }
                        });
                        break;
                    }
                    case 4: {
                        final String username = packet.getString("u1", "");
                        context.postSync(new Runnable() {
                            @Override
                            public void run() {
                                fireMessageEvent(Lang.getText(
                                        "M_INFO_USER_DISCONNECT", username));
                            }
                        });
                        break;
                    }
                    case 2: {
                        final String message = packet.getString("m4", null);
                        context.postSync(new Runnable() {
                            @Override
                            public void run() {
                                fireMessageEvent(message);
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                // A packet that fails to decrypt or parse is only printed and skipped; the socket
                // stays open.
                context.printException(ex);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            context.printException(t);
            // Reconnect only while this socket is still current and someone is listening for the
            // outcome.
            if (!closed && listener != null) {
                context.postSync(new Runnable() {
                    @Override
                    public void run() {
                        reconnect();
                    }
                });
            }
        }
    }

}
