/*
 * Client side of the game's HTTP API. Each api* method returns a NetworkTask whose request() packs
 * its arguments into a Packet under short keys and passes it to the private api method. That
 * method adds the stored auth token, encrypts the packet, POSTs it to the current region's host
 * and decrypts the reply into a Packet. Nothing is sent when a task is created, and the host is
 * looked up only when request() runs. Login, registration and password change also write the
 * returned credentials into the application's preferences. The region field starts unset, so
 * updateRegion must run before any request or web socket.
 */
package net.albetix.zet.gui.network;

import java.util.concurrent.TimeUnit;

import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.concurrent.NetworkTask;
import net.albetix.zet.gui.util.preset.ServerRegion;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.MapFilter;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.network.NetworkCodes;
import net.albetix.zet.shared.network.Packet;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Holds a single OkHttpClient, so every HTTP call made through api and every socket opened by
 * newWebSocket share its connection pool and timeouts.
 */
public class ZetNetwork {

    /**
     * Content type of every encrypted request body; api also sends the same type in the Accept
     * header for the reply.
     */
    private final MediaType BINARY = MediaType.parse("application/octet-stream");

    /**
     * Application object that supplies preferences (auth token, UID, region), the account cache,
     * and the device register and unregister hooks.
     */
    private final ZetApplication context;

    private OkHttpClient httpClient;

    /**
     * Null until updateRegion copies it from preferences. getHost, getScheme and getSocket
     * dereference it, so calling any of them first throws NullPointerException.
     */
    private ServerRegion serverRegion;

    /**
     * Builds the HTTP client but leaves serverRegion unset; the caller still has to call
     * updateRegion before the first task runs.
     */
    public ZetNetwork(ZetApplication context) {
        this.context = context;
        // A connection attempt gives up after 10 s and a stalled read after 20 s. With
        // retryOnConnectionFailure off, OkHttp reports a failed connection instead of resending
        // the request, so state-changing calls such as game_act are not replayed behind the
        // caller's back.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * Sends the current and the new password under p1 and p2. On an OK reply,
     * onPasswordChangeComplete stores the fresh auth token before the response reaches the task.
     */
    public NetworkTask apiAccountChangePassword(final String old_password, final String new_password) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("p1", old_password)
                        .append("p2", new_password);
                // This request still carries the token stored before the change, because api reads
                // the preference at send time and the swap happens only after the reply.
                Packet response = api(getHost(), "/api/account_change_password", request);
                onPasswordChangeComplete(response);
                return response;
            }
        };
    }

    /**
     * Sets or clears a ban on the given account id; the flag goes under b exactly as passed.
     */
    public NetworkTask apiAccountBan(final String id, final boolean ban) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("b", ban);
                return api(getHost(), "/api/account_ban", request);
            }
        };
    }

    /**
     * Sends only the email. The reply is returned as is, and no preference is changed here.
     */
    public NetworkTask apiAccountForgetPassword(final String email) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("e", email);
                return api(getHost(), "/api/account_forget_password", request);
            }
        };
    }

    /**
     * Always appends both the uid under i and the username under u1; nothing in this method picks
     * one over the other.
     */
    public NetworkTask apiAccountGet(final String uid, final String username) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", uid)
                        .append("u1", username);
                return api(getHost(), "/api/account_get", request);
            }
        };
    }

    /**
     * Unlike most tasks this one has a side effect: an OK reply is stored as the logged-in session
     * before it is returned.
     */
    public NetworkTask apiAccountLogin(final String email, final String password) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("e", email)
                        .append("p1", password);
                Packet response = api(getHost(), "/api/account_login", request);
                // Passes the email the caller supplied, not a value read from the reply, so
                // preferences keep the address that was typed in.
                onLoginComplete(email, response);
                return response;
            }
        };
    }

    /**
     * Sends a text under m4 to the account under i, with the related notification id under n2.
     */
    public NetworkTask apiAccountMessage(final String uid, final String message, final String notification_id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", uid)
                        .append("m4", message)
                        .append("n2", notification_id);
                return api(getHost(), "/api/account_message", request);
            }
        };
    }

    /**
     * Registration reuses the login path: an OK reply goes through onLoginComplete, so a new
     * account is signed in and its device registered right away.
     */
    public NetworkTask apiAccountRegister(final String email,
                                          final String username,
                                          final String password) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("e", email)
                        .append("u1", username)
                        .append("p1", password);
                // The server reply must hold i, t and u1 just like a login reply; any field that
                // is missing is stored as an empty string.
                Packet response = api(getHost(), "/api/account_register", request);
                onLoginComplete(email, response);
                return response;
            }
        };
    }

    /**
     * Completes a password reset with the emailed code under c. Unlike the change-password task,
     * it stores no token from the reply.
     */
    public NetworkTask apiAccountResetPassword(final String email,
                                               final String password,
                                               final String code) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("e", email)
                        .append("p1", password)
                        .append("c", code);
                return api(getHost(), "/api/account_reset_password", request);
            }
        };
    }

    /**
     * Sends an empty packet; the account is identified only by the a1 token that api appends.
     */
    public NetworkTask apiAccountSendVerification() {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet();
                return api(getHost(), "/api/account_send_verification", request);
            }
        };
    }

    /**
     * Sends the code under c, the same key the reset task uses for its code.
     */
    public NetworkTask apiAccountVerify(final String code) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("c", code);
                return api(getHost(), "/api/account_verify", request);
            }
        };
    }

    /**
     * Device id goes under i; apiDeviceRemove sends an identical packet to a different path.
     */
    public NetworkTask apiDeviceRegister(final String device_id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", device_id);
                return api(getHost(), "/api/device_register", request);
            }
        };
    }

    public NetworkTask apiDeviceRemove(final String device_id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", device_id);
                return api(getHost(), "/api/device_remove", request);
            }
        };
    }

    /**
     * Accept and reject share one shape: the notification id under i and the sender's uid under
     * r1.
     */
    public NetworkTask apiFriendAccept(final String notification_id, final String from_uid) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", notification_id)
                        .append("r1", from_uid);
                return api(getHost(), "/api/friend_accept", request);
            }
        };
    }

    public NetworkTask apiFriendDelete(final String uid) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", uid);
                return api(getHost(), "/api/friend_delete", request);
            }
        };
    }

    /**
     * Sends an empty packet, so the list returned is the one for the account behind the a1 token.
     */
    public NetworkTask apiFriendList() {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet();
                return api(getHost(), "/api/friend_list", request);
            }
        };
    }

    public NetworkTask apiFriendRequest(final String uid) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", uid);
                return api(getHost(), "/api/friend_request", request);
            }
        };
    }

    /**
     * Same packet as apiFriendAccept; only the path differs.
     */
    public NetworkTask apiFriendReject(final String notification_id, final String from_uid) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", notification_id)
                        .append("r1", from_uid);
                return api(getHost(), "/api/friend_reject", request);
            }
        };
    }

    /**
     * Submits a batch of actions for game id in one request, with the array under a2 (the same key
     * walkthrough_add uses). Since connection retries are off, a failed call is not resent
     * automatically.
     */
    public NetworkTask apiGameAct(final String id, final ZetAction[] actions) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("a2", actions);
                return api(getHost(), "/api/game_act", request);
            }
        };
    }

    /**
     * Packs five settings under n1, t1, t2, c1 and m. The keys must match the ones the server
     * reads, so renaming one breaks game creation.
     */
    public NetworkTask apiGameAdd(final String name,
                                  final GameType type,
                                  final GameTimeout timeout,
                                  final ZetConfiguration config,
                                  final MapSelection map) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("n1", name)
                        .append("t1", type)
                        .append("t2", timeout)
                        .append("c1", config)
                        .append("m", map);
                return api(getHost(), "/api/game_add", request);
            }
        };
    }

    public NetworkTask apiGameClose(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/game_close", request);
            }
        };
    }

    /**
     * Sends the fixed pair v1 = 100 and v2 = 400 before the id. apiGamePreview sends the identical
     * pair.
     */
    public NetworkTask apiGameGet(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("v1", 100)
                        .append("v2", 400)
                        .append("i", id);
                return api(getHost(), "/api/game_get", request);
            }
        };
    }

    /**
     * Puts the invited account under i and the game under g.
     */
    public NetworkTask apiGameInvite(final String uid, final String gid) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", uid)
                        .append("g", gid);
                return api(getHost(), "/api/game_invite", request);
            }
        };
    }

    /**
     * Uses n2 for the notification and r1 for the sender, not the i key that apiFriendAccept uses
     * for its notification id.
     */
    public NetworkTask apiGameInviteAccept(final String nid, final String rid) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("n2", nid)
                        .append("r1", rid);
                return api(getHost(), "/api/game_invite_accept", request);
            }
        };
    }

    public NetworkTask apiGameJoin(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/game_join", request);
            }
        };
    }

    public NetworkTask apiGameLeave(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/game_leave", request);
            }
        };
    }

    /**
     * Filters by self and finished under s3 and f4 and asks for one page under p; the page index
     * is passed through as given.
     */
    public NetworkTask apiGameList(final boolean self, final boolean finished, final int page) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("s3", self)
                        .append("f4", finished)
                        .append("p", page);
                return api(getHost(), "/api/game_list", request);
            }
        };
    }

    /**
     * The path is game_players_list, plural, while the method name is singular; search by the path
     * when matching server code.
     */
    public NetworkTask apiGamePlayerList(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/game_players_list", request);
            }
        };
    }

    public NetworkTask apiGamePreview(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("v1", 100)
                        .append("v2", 400)
                        .append("i", id);
                return api(getHost(), "/api/game_preview", request);
            }
        };
    }

    /**
     * team goes under t3. Entering and leaving send identical packets and differ only in path.
     */
    public NetworkTask apiGameSlotEnter(final String id, final int team) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("t3", team);
                return api(getHost(), "/api/game_slot_enter", request);
            }
        };
    }

    public NetworkTask apiGameSlotLeave(final String id, final int team) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("t3", team);
                return api(getHost(), "/api/game_slot_leave", request);
            }
        };
    }

    public NetworkTask apiGameStart(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/game_start", request);
            }
        };
    }

    /**
     * Forwards the caller's int token under t alongside the game id, and returns the reply
     * untouched.
     */
    public NetworkTask apiGameUpdate(final String id, final int token) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("t", token);
                return api(getHost(), "/api/game_update", request);
            }
        };
    }

    /**
     * Uploads the whole ZetMapPrototype under m together with a name. The prototype is serialized
     * and encrypted with the rest of the packet inside api.
     */
    public NetworkTask apiMapAdd(final ZetMapPrototype map, final String name) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("m", map)
                        .append("n1", name);
                return api(getHost(), "/api/map_add", request);
            }
        };
    }

    public NetworkTask apiMapDelete(final String map_id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", map_id);
                return api(getHost(), "/api/map_delete", request);
            }
        };
    }

    /**
     * Toggles a favourite flag under f. apiMapRecommend has the same shape with its flag under r.
     */
    public NetworkTask apiMapFavorite(final String map_id, final boolean favorite) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", map_id)
                        .append("f", favorite);
                return api(getHost(), "/api/map_favorite", request);
            }
        };
    }

    public NetworkTask apiMapGet(final String map_id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", map_id);
                return api(getHost(), "/api/map_get", request);
            }
        };
    }

    /**
     * filter goes under f2, a different key from the f that map_favorite uses.
     */
    public NetworkTask apiMapList(final MapFilter filter, final int page) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("f2", filter)
                        .append("p", page);
                return api(getHost(), "/api/map_list", request);
            }
        };
    }

    public NetworkTask apiMapRecommend(final String map_id, final boolean recommend) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", map_id)
                        .append("r", recommend);
                return api(getHost(), "/api/map_recommend", request);
            }
        };
    }

    /**
     * Sends type, name, id, code and the file array in one packet. api turns the whole packet into
     * a single encrypted byte array, so the full upload is held in memory before sending.
     */
    public NetworkTask apiModAdd(final ZetModType type, final String name,
                                 final String id, final String code,
                                 final FileHolder[] files) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("t1", type)
                        .append("n1", name)
                        .append("i", id)
                        .append("c", code)
                        .append("f1", files);
                return api(getHost(), "/api/mod_add", request);
            }
        };
    }

    public NetworkTask apiModDelete(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/mod_delete", request);
            }
        };
    }

    /**
     * Adds the user's UID under u on top of the a1 token that api appends, so this request carries
     * both identifiers.
     */
    public NetworkTask apiModGet(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("u", context.preferences.getUID());
                return api(getHost(), "/api/mod_get", request);
            }
        };
    }

    public NetworkTask apiModList(final ZetModType type) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("t1", type);
                return api(getHost(), "/api/mod_list", request);
            }
        };
    }

    /**
     * The code parameter travels under s here, not under c as in apiModAdd.
     */
    public NetworkTask apiModPeek(final String code) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("s", code);
                return api(getHost(), "/api/mod_peek", request);
            }
        };
    }

    /**
     * Sends the ids and the modification times as two parallel arrays, under i and m2.
     */
    public NetworkTask apiModUpdate(final String[] id, final long[] modified) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("m2", modified);
                return api(getHost(), "/api/mod_update", request);
            }
        };
    }

    public NetworkTask apiNotificationDelete(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/notification_delete", request);
            }
        };
    }

    /**
     * Always asks for page 0; callers cannot request a later page through this method.
     */
    public NetworkTask apiNotificationList() {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("p", 0);
                return api(getHost(), "/api/notification_list", request);
            }
        };
    }

    /**
     * Sends a raw command string under c2 to the short path /api/sc.
     */
    public NetworkTask apiServerCommand(final String command) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("c2", command);
                return api(getHost(), "/api/sc", request);
            }
        };
    }

    /**
     * Uploads a recorded run: stage code under s, stage number under s1, the long seed under s4
     * and the actions under a2.
     */
    public NetworkTask apiWalkthroughAdd(final String stage_code,
                                         final int stage_number,
                                         final long seed,
                                         final ZetAction[] actions) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("s", stage_code)
                        .append("s1", stage_number)
                        .append("s4", seed)
                        .append("a2", actions);
                return api(getHost(), "/api/walkthrough_add", request);
            }
        };
    }

    public NetworkTask apiWalkthroughGet(final String id) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id);
                return api(getHost(), "/api/walkthrough_get", request);
            }
        };
    }

    /**
     * Add, list and rank all identify a stage by the pair s and s1; list adds the page under p.
     */
    public NetworkTask apiWalkthroughList(final String stage_code, final int stage_number, final int page) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("s", stage_code)
                        .append("s1", stage_number)
                        .append("p", page);
                return api(getHost(), "/api/walkthrough_list", request);
            }
        };
    }

    public NetworkTask apiWalkthroughRank(final String stage_code, final int stage_number) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("s", stage_code)
                        .append("s1", stage_number);
                return api(getHost(), "/api/walkthrough_rank", request);
            }
        };
    }

    public NetworkTask apiWalkthroughRecommend(final String id, final boolean recommended) {
        return new NetworkTask(context) {
            @Override
            protected Packet request() throws Exception {
                Packet request = new Packet()
                        .append("i", id)
                        .append("r", recommended);
                return api(getHost(), "/api/walkthrough_recommend", request);
            }
        };
    }

    /**
     * Clears the session locally. It drops the cached account, lets the application unregister the
     * device, then clears the stored credentials. This method sends no request itself.
     */
    public void logout() {
        context.accountCache = null;
        context.unregisterDevice();
        context.preferences.logout();
    }

    /**
     * Reads the region from preferences once. A later preference change takes effect only after
     * another call, and then only for tasks whose request() runs afterwards.
     */
    public void updateRegion() {
        serverRegion = context.preferences.getServerRegion();
    }

    /**
     * Package-private. Always uses the ws scheme with the region's socket address and path /ws,
     * whatever getScheme returns. The shared client reports connection events to the listener.
     */
    WebSocket newWebSocket(WebSocketListener listener) {
        Request request = new Request.Builder()
                .url("ws://" + getSocket() + "/ws").build();
        return httpClient.newWebSocket(request, listener);
    }

    /**
     * Shared send path for every task. It modifies the packet it is given by appending the token;
     * each task builds a new Packet on every request() call, so this never lands on a packet that
     * was already sent.
     */
    private Packet api(final String hostname, final String path, final Packet packet) throws Exception {
        packet.append("a1", context.preferences.getAuthToken());
        // Serializes and encrypts the packet with the shared key in one step; the resulting byte
        // array is the entire body.
        byte[] bytes = ZetVes.INSTANCE.toEncryptedBytes(EncKey.get(), packet);
        RequestBody body = RequestBody.create(BINARY, bytes);
        Request request = new Request.Builder()
                .url(getScheme() + "://" + hostname + path)
                .header("Accept", "application/octet-stream")
                .post(body).build();

        // execute() blocks the calling thread until a reply arrives or a timeout fires. I/O
        // failures propagate as exceptions out of request(), and the outcome of a reply is read
        // from the decrypted packet's code field.
        ResponseBody responseBody = httpClient.newCall(request).execute().body();
        if (responseBody != null) {
            Packet response = ZetVes.INSTANCE.fromEncryptedStream(EncKey.get(), responseBody.byteStream(), Packet.class);
            responseBody.close();
            return response;
        } else {
            // no response body: report code 99
            return new Packet().code(NetworkCodes.ERROR_UNKNOWN);
        }
    }

    /**
     * Each of these accessors reads serverRegion at call time, so every request uses the region
     * set by the most recent updateRegion.
     */
    private String getHost() {
        return serverRegion.getHost();
    }

    private String getScheme() {
        return serverRegion.getScheme();
    }

    private String getSocket() {
        return serverRegion.getSocket();
    }

    /**
     * Acts only on NetworkCodes.OK; any other code leaves preferences untouched. Missing reply
     * fields become empty strings rather than null. registerDevice is called only after login has
     * stored the new uid and token.
     */
    private void onLoginComplete(String email, Packet response) {
        if (response.code == NetworkCodes.OK) {
            String uid = response.getString("i", "");
            String auth_token = response.getString("t", "");
            String username = response.getString("u1", "");
            context.preferences.login(uid, auth_token, email, username);
            context.registerDevice();
        }
    }

    /**
     * On OK, stores the replacement token from t (an empty string if it is absent); any other code
     * keeps the old token.
     */
    private void onPasswordChangeComplete(Packet response) {
        if (response.code == NetworkCodes.OK) {
            String auth_token = response.getString("t", "");
            context.preferences.changePassword(auth_token);
        }
    }
}
