/*
 * Drives the client's account, friend, map, mod, walkthrough and game requests, its game web
 * socket and its multiplayer polling end to end, using two app instances against a StandInServer
 * that runs once for the whole class. start registers and verifies both accounts, so each test may
 * make logged-in calls, and stop closes both sockets before stopping the server. Socket and
 * updater callbacks are queued on each app's private syncTasks queue and only run when await
 * drains them on the test thread. Nothing resets the server between tests, so any game, friendship
 * or map left behind stays visible to later tests.
 */
package net.albetix.zet.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.ZetEvent;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.gui.network.NetworkException;
import net.albetix.zet.gui.network.ZetWebSocket;
import net.albetix.zet.gui.util.MultiplayerUpdater;
import net.albetix.zet.gui.util.concurrent.NetworkTask;
import net.albetix.zet.gui.util.preset.ServerRegion;
import net.albetix.zet.server.StandInServer;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.network.Account;
import net.albetix.zet.shared.network.AccountSnapshot;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.GameSnapshot;
import net.albetix.zet.shared.network.GameStatus;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.GameUpdate;
import net.albetix.zet.shared.network.MapFilter;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.network.MapSnapshot;
import net.albetix.zet.shared.network.Notification;
import net.albetix.zet.shared.network.Walkthrough;
import net.albetix.zet.shared.network.WalkthroughRank;
import net.albetix.zet.shared.network.WalkthroughSnapshot;

/**
 * The online jobs through ZetNetwork, ZetWebSocket and MultiplayerUpdater of two game instances
 * (own preference keys) against the stand-in server on 127.0.0.1:7788 (ServerRegion.TEST).
 */
public class OnlineJobsTest {

    /**
     * Shared by every test; its accounts store hands out the verification and reset codes that a
     * user would otherwise receive by mail.
     */
    private static StandInServer server;
    /**
     * Each instance has its own preference key, so their usernames and auth tokens are stored
     * apart.
     */
    private static ZetApplication alice, bob;

    @BeforeClass
    public static void start() throws Exception {
        // start returns the running server, which is kept so that stop can shut it down.
        server = new StandInServer().start(StandInServer.PORT);
        alice = instance("zet-test-alice");
        bob = instance("zet-test-bob");
        for (ZetApplication app : new ZetApplication[]{alice, bob}) {
            String name = app == alice ? "alice" : "bob";
            // Registering already stores the username in the instance (the carol test checks
            // this), and verifying with the server's code lets the account add content; the false
            // flag asks for the verification code, while true is used for the reset code.
            app.network.apiAccountRegister(name + "@test.example", name, "secret1").execute();
            app.network.apiAccountVerify(server.accounts.code(name + "@test.example", false)).execute();
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // Both sockets are closed before the server stops, which ends their connections from the
        // client side first.
        alice.ws.disconnect();
        bob.ws.disconnect();
        server.stop();
    }

    /**
     * The region is set before updateRegion so that the instance's requests go to the test server
     * rather than the stored default.
     */
    private static ZetApplication instance(String key) {
        ZetApplication app = TestApplication.create(key);
        app.preferences.setServerRegion(ServerRegion.TEST);
        app.network.updateRegion();
        return app;
    }

    /**
     * Returns the error code of a request that must fail, so assertEquals(x, code(task)) checks
     * both that it failed and how; a request that succeeds ends the test with an AssertionError
     * instead.
     */
    private static int code(NetworkTask task) {
        try {
            task.execute();
        } catch (NetworkException e) {
            return e.code;
        }
        throw new AssertionError("the request succeeded");
    }

    /** Runs the instances' queued render-thread tasks (socket and updater callbacks) until done. */
    @SuppressWarnings("unchecked")
    private static void await(BooleanSupplier done) throws Exception {
        // syncTasks is private, so it is read by reflection; both instances share the same field.
        Field field = ZetApplication.class.getDeclaredField("syncTasks");
        field.setAccessible(true);
        // done is checked before each round, so already-met conditions run no tasks; otherwise it
        // drains both queues, sleeps 20 ms and tries again, failing after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            for (ZetApplication app : new ZetApplication[]{alice, bob}) {
                // poll is repeated until null, so tasks that a callback queues while running are
                // also run in the same round.
                for (Runnable task; (task = ((Queue<Runnable>) field.get(app)).poll()) != null; ) task.run();
            }
        }
    }

    /**
     * Returns the first listed notification of the type, so if several of that type exist the
     * result depends on the server's order.
     */
    private static Notification find(ZetApplication app, int type) throws Exception {
        for (Notification n : app.network.apiNotificationList().execute().getObject("n", Notification[].class)) {
            if (n.getType() == type) return n;
        }
        throw new AssertionError("no notification of type " + type);
    }

    /**
     * A blank 5 by 5 map: 25 zero tiles, no units and two teams, which is what the map test's
     * teams filter of 2 matches.
     */
    private static ZetMapPrototype map() {
        ZetMapPrototype map = new ZetMapPrototype();
        map.width = map.height = 5;
        map.author = "alice";
        map.teams = new int[]{0, 1};
        map.tiles = new int[25];
        map.units = new int[0];
        return map;
    }

    /**
     * carol is a fresh instance, not registered in start, so the whole account lifecycle runs on a
     * new account.
     */
    @Test
    public void accountRegisterVerifyPasswordsAndLogout() throws Exception {
        ZetApplication carol = instance("zet-test-carol");
        carol.network.apiAccountRegister("carol@test.example", "carol", "secret1").execute();
        assertEquals("carol", carol.preferences.getUsername());
        // Before verification the login call succeeds but reports v as false.
        assertFalse(carol.network.apiAccountLogin("carol@test.example", "secret1").execute().getBoolean("v", false));
        // An unverified account is refused a map upload with code 112, so no map of carol's exists
        // for the map test to find.
        assertEquals(112, code(carol.network.apiMapAdd(map(), "Unverified")));

        carol.network.apiAccountSendVerification().execute();
        carol.network.apiAccountVerify(server.accounts.code("carol@test.example", false)).execute();
        // After verification the same login reports v as true.
        assertTrue(carol.network.apiAccountLogin("carol@test.example", "secret1").execute().getBoolean("v", false));
        // the token keeps the user logged in; the password is not stored
        assertEquals("", carol.preferences.getPassword());

        // The token is kept to show that a password change replaces it.
        String token = carol.preferences.getAuthToken();
        // A wrong old password fails with 108, the same code a login with the replaced password
        // gets below.
        assertEquals(108, code(carol.network.apiAccountChangePassword("wrong1", "secret2")));
        carol.network.apiAccountChangePassword("secret1", "secret2").execute();
        assertNotEquals(token, carol.preferences.getAuthToken());
        assertEquals("", carol.preferences.getPassword());
        assertEquals(108, code(carol.network.apiAccountLogin("carol@test.example", "secret1")));

        // forget starts the reset, and the reset code (flag true) then sets "secret3", which the
        // next login accepts.
        carol.network.apiAccountForgetPassword("carol@test.example").execute();
        carol.network.apiAccountResetPassword("carol@test.example", "secret3",
                server.accounts.code("carol@test.example", true)).execute();
        carol.network.apiAccountLogin("carol@test.example", "secret3").execute();

        // After logout a call that needs login fails with 110.
        carol.network.logout();
        assertFalse(carol.preferences.isLoggedIn());
        assertEquals(110, code(carol.network.apiFriendList()));
    }

    @Test
    public void friendRequestAcceptMessageReplyAndDelete() throws Exception {
        // The account is looked up by username here (null id) and by id further down (null
        // username); its id is the target of the request and the message.
        Account account = alice.network.apiAccountGet(null, "bob").execute().getObject("u", Account.class);
        assertFalse(account.friend);
        alice.network.apiFriendRequest(account.id).execute();
        // The notification's responsible UID is alice's, which bob uses both to accept and later
        // to end the friendship.
        Notification request = find(bob, 1);
        assertEquals("alice", request.getResponsibleUsername());
        bob.network.apiFriendAccept(request.getID(), request.getResponsibleUID()).execute();
        Notification accepted = find(alice, 9);
        alice.network.apiNotificationDelete(accepted.getID()).execute();
        // Deleting the same notification a second time fails with 150.
        assertEquals(150, code(alice.network.apiNotificationDelete(accepted.getID())));
        AccountSnapshot[] friends = alice.network.apiFriendList().execute().getObject("f3", AccountSnapshot[].class);
        assertEquals("bob", friends[0].username);
        assertTrue(alice.network.apiAccountGet(account.id, null).execute().getObject("u", Account.class).friend);

        alice.network.apiAccountMessage(account.id, "hello bob", null).execute();
        Notification message = find(bob, 18);
        // Passing the received notification's id makes this a reply, so the reply carries the
        // original text as its supplemental value.
        bob.network.apiAccountMessage(message.getResponsibleUID(), "hello alice", message.getID()).execute();
        Notification reply = find(alice, 18);
        assertEquals("hello alice", reply.getValue());
        assertEquals("hello bob", reply.getSupplementalValue());

        bob.network.apiFriendDelete(request.getResponsibleUID()).execute();
        // When bob ends the friendship, alice receives a type 2 notification naming bob and her
        // friend list becomes empty.
        assertEquals("bob", find(alice, 2).getResponsibleUsername());
        assertEquals(0, alice.network.apiFriendList().execute().getObject("f3", AccountSnapshot[].class).length);
    }

    @Test
    public void mapUploadSearchDownloadFavoriteAndDelete() throws Exception {
        ZetMapPrototype map = map();
        // The filter matches this map by author and by its two teams; exactly one result is
        // expected because carol's upload was refused and this test deletes its map at the end.
        alice.network.apiMapAdd(map, "Isle").execute();
        MapFilter filter = new MapFilter();
        filter.author = "alice";
        filter.teams = 2;
        MapSnapshot[] found = bob.network.apiMapList(filter, 0).execute().getObject("s2", MapSnapshot[].class);
        assertEquals(1, found.length);
        assertEquals("Isle", found[0].mapName);
        // The tiles read back equal the uploaded 25 zeros.
        assertArrayEquals(map.tiles, bob.network.apiMapGet(found[0].id).execute().getObject("m", ZetMapPrototype.class).tiles);

        bob.network.apiMapFavorite(found[0].id, true).execute();
        filter = new MapFilter();
        filter.favorite = true;
        MapSnapshot favorite = bob.network.apiMapList(filter, 0).execute().getObject("s2", MapSnapshot[].class)[0];
        assertTrue(favorite.favorite);
        // bob's single favorite makes the count 1 and marks it as his own favorite.
        assertEquals(1, favorite.favorites);

        alice.network.apiMapDelete(found[0].id).execute();
        // After alice deletes the map, fetching it fails with 150.
        assertEquals(150, code(bob.network.apiMapGet(found[0].id)));
    }

    @Test
    public void modUploadListDownloadUpdateCheckAndDelete() throws Exception {
        FileHolder file = new FileHolder();
        file.name = "controller.js";
        file.content = new byte[]{1, 2, 3};
        // The server's index records alice's UID as the owner and carries the id and modified time
        // that the next steps use.
        ZetModIndex index = alice.network.apiModAdd(ZetModType.SKIRMISH, "Alice mode", "local", "amode",
                new FileHolder[]{file}).execute().getObject("i1", ZetModIndex.class);
        assertEquals(alice.preferences.getUID(), index.uid);
        // the uploaded mod keeps serving its skirmish mode under the id that the server gave it
        ZetModIndex local = new ZetModIndex();
        local.type = ZetModType.SKIRMISH;
        local.id = "local";
        local.code = "amode";
        alice.registry.modRegister(Collections.singleton(local));
        alice.registry.modUpdate("local", index);
        assertTrue(alice.registry.modValidityCheck("amode", -1, index.modified));

        // The first listed skirmish mod is taken, and its code is asserted to be alice's "amode".
        ZetModIndex listed = bob.network.apiModList(ZetModType.SKIRMISH).execute().getObject("m3", ZetModIndex[].class)[0];
        assertEquals("amode", listed.code);
        assertArrayEquals(file.content, bob.network.apiModGet(listed.id).execute().getObject("f1", FileHolder[].class)[0].content);
        assertEquals("Alice mode", bob.network.apiModPeek("amode").execute().getString("n1", null));
        String[] ids = {listed.id};
        // An update check returns only mods that are newer than the time given: with
        // listed.modified nothing comes back, and with listed.modified - 1 the mod comes back
        // once.
        assertEquals(0, bob.network.apiModUpdate(ids, new long[]{listed.modified}).execute().getObject("i1", ZetModIndex[].class).length);
        assertEquals(1, bob.network.apiModUpdate(ids, new long[]{listed.modified - 1}).execute().getObject("i1", ZetModIndex[].class).length);

        alice.network.apiModDelete(listed.id).execute();
        // After deletion the mod's files can no longer be fetched (150).
        assertEquals(150, code(bob.network.apiModGet(listed.id)));
    }

    @Test
    public void walkthroughUploadRankListViewAndRecommend() throws Exception {
        // bob uploads a walkthrough of "camp" stage 0 with seed 42 and a single end-turn action,
        // which is read back as NEXT_TURN below.
        bob.network.apiWalkthroughAdd("camp", 0, 42L, new ZetAction[]{ZetAction.createEndTurn()}).execute();
        assertNotNull(bob.network.apiWalkthroughRank("camp", 0).execute().getObject("r2", WalkthroughRank.class));

        WalkthroughSnapshot[] list = alice.network.apiWalkthroughList("camp", 0, 0).execute().getObject("s2", WalkthroughSnapshot[].class);
        assertEquals("bob", list[0].username);
        Walkthrough walkthrough = alice.network.apiWalkthroughGet(list[0].id).execute().getObject("w", Walkthrough.class);
        assertEquals(42L, walkthrough.seed);
        assertEquals(ZetEvent.Op.NEXT_TURN, walkthrough.actions[0].event);

        // The server command is sent before the recommendation, and this test relies on that
        // order.
        alice.network.apiServerCommand("admin alice").execute();
        alice.network.apiWalkthroughRecommend(list[0].id, true).execute();
        assertTrue(alice.network.apiWalkthroughList("camp", 0, 0).execute().getObject("s2", WalkthroughSnapshot[].class)[0].recommended);
    }

    /** A public duel on Riverside that the host creates, two players in two alliances. */
    static String createGame(ZetApplication host) throws Exception {
        // Both slots are assigned to 1, and team 1's alliance is set to 1; every team gets 300
        // gold and an occupancy cap of 10.
        ZetConfiguration config = ZetConfiguration.create(null, new ZetRule(), false);
        config.stageCode = "classic";
        config.stageNumber = -1;
        config.teamAssigns[0] = config.teamAssigns[1] = 1;
        config.teamAlliances[1] = 1;
        Arrays.fill(config.teamGolds, 300);
        Arrays.fill(config.teamOccupancyCaps, 10);
        MapSelection selection = new MapSelection();
        // A system map chosen by file name; the game id comes back under "i".
        selection.type = MapSelection.Type.SYSTEM;
        selection.value = "(2) Riverside.aem";
        return host.network.apiGameAdd("Duel", GameType.PUBLIC, GameTimeout.QUICK, config, selection)
                .execute().getString("i", null);
    }

    /**
     * Messages go to a thread-safe list and updates to a volatile counter, because the test thread
     * reads them in await's checks.
     */
    private static class SocketLog implements ZetWebSocket.Listener {
        final List<String> messages = new CopyOnWriteArrayList<>();
        volatile int updates;

        public void onSocketConnect() {
        }

        public void onSocketDisconnect(int code) {
        }

        public void onGameUpdate() {
            updates++;
        }

        public void onGameMessage(String message) {
            messages.add(message);
        }

        public void onGameClose() {
        }
    }

    @Test
    public void roomInvitationSlotsChatAndStart() throws Exception {
        String gid = createGame(alice);
        // The first game in bob's list must be this one, which depends on no other listed game
        // coming before it.
        GameSnapshot listed = bob.network.apiGameList(false, false, 0).execute().getObject("s2", GameSnapshot[].class)[0];
        assertEquals(gid, listed.id);
        // The Riverside preview is 12 tiles wide.
        assertEquals(12, bob.network.apiGamePreview(gid).execute().getObject("m", ZetMap.class).width);
        alice.network.apiGameInvite(bob.preferences.getUID(), gid).execute();
        Notification invitation = find(bob, 3);
        // Accepting the invitation returns the game's id and makes bob the second player.
        assertEquals(gid, bob.network.apiGameInviteAccept(invitation.getID(), invitation.getResponsibleUID())
                .execute().getString("i", null));
        assertEquals(2, bob.network.apiGamePlayerList(gid).execute().getObject("p3", AccountSnapshot[].class).length);
        assertEquals(gid, bob.network.apiGameList(true, false, 0).execute().getObject("s2", GameSnapshot[].class)[0].id);

        SocketLog aliceLog = new SocketLog(), bobLog = new SocketLog();
        alice.ws.listener = aliceLog;
        alice.ws.connect(gid);
        // alice's first message is awaited before bob connects, so her log has exactly 1 message
        // before bob's connection and 2 after it.
        await(() -> aliceLog.messages.size() == 1);
        bob.ws.listener = bobLog;
        bob.ws.connect(gid);
        await(() -> aliceLog.messages.size() == 2);

        alice.network.apiGameSlotEnter(gid, 0).execute();
        bob.network.apiGameSlotEnter(gid, 1).execute();
        // Each slot entry pushes one update to bob, so two entries give 2.
        await(() -> bobLog.updates == 2);
        bob.ws.sendMessage("hello");
        // The chat comes back to both sockets, sender included, prefixed with the sender's name.
        await(() -> aliceLog.messages.contains("bob: hello") && bobLog.messages.contains("bob: hello"));

        alice.network.apiGameStart(gid).execute();
        // Starting the game is bob's third update.
        await(() -> bobLog.updates == 3);
        GameInstance gi = bob.network.apiGameGet(gid).execute().getObject("g", GameInstance.class);
        assertEquals(GameStatus.STARTED, gi.status);
        assertEquals("bob", gi.assignments[1].username);
        assertTrue(gi.config.map.width > 0 && gi.config.runtime.units.length > 0);
        // The started game keeps the chat history.
        assertArrayEquals(new String[]{"bob: hello"}, gi.messages);
        bob.ws.disconnect();
        // alice's log goes 1 (own connect), 2 (bob connects), 3 ("bob: hello"), 4 (bob
        // disconnects).
        await(() -> aliceLog.messages.size() == 4);
        alice.ws.disconnect();
    }

    /**
     * Successes and failure codes go into one list in arrival order, so poll can read the result
     * that its own update call produced.
     */
    private static class Updates implements MultiplayerUpdater.Listener {
        final List<Object> results = new CopyOnWriteArrayList<>();

        public void onUpdateSuccess(GameUpdate update) {
            results.add(update);
        }

        public void onUpdateFail(int code) {
            results.add(code);
        }
    }

    /**
     * The size before the update is the index of the new result; for example, with seen 0 the
     * first result is returned. A failure code at that index makes the cast throw a
     * ClassCastException.
     */
    private static GameUpdate poll(MultiplayerUpdater updater) throws Exception {
        Updates updates = (Updates) updater.listener;
        int seen = updates.results.size();
        updater.updateNow();
        await(() -> updates.results.size() > seen);
        return (GameUpdate) updates.results.get(seen);
    }

    @Test
    public void turnsReachTheOtherSideThenLeaveAndReplay() throws Exception {
        String gid = createGame(alice);
        // bob joins directly here rather than through an invitation.
        bob.network.apiGameJoin(gid).execute();
        alice.network.apiGameSlotEnter(gid, 0).execute();
        bob.network.apiGameSlotEnter(gid, 1).execute();
        alice.network.apiGameStart(gid).execute();
        MultiplayerUpdater aliceUpdater = new MultiplayerUpdater(alice, alice.network.apiGameGet(gid).execute().getObject("g", GameInstance.class));
        GameInstance bobGame = bob.network.apiGameGet(gid).execute().getObject("g", GameInstance.class);
        MultiplayerUpdater bobUpdater = new MultiplayerUpdater(bob, bobGame);
        aliceUpdater.listener = new Updates();
        // a listener that fails on an update does not stop the polling
        bobUpdater.listener = new Updates() {
            @Override
            public void onUpdateSuccess(GameUpdate update) {
                throw new IllegalStateException();
            }
        };
        bobUpdater.updateNow();
        await(() -> !bobUpdater.syncing);
        bobUpdater.listener = new Updates();

        ZetAction standby = ZetAction.createRegular(null, null, null, ZetEvent.Op.STANDBY);
        alice.network.apiGameAct(gid, new ZetAction[]{standby, ZetAction.createEndTurn()}).execute();
        // bob receives both of alice's actions, and the end turn is the second one.
        GameUpdate update = poll(bobUpdater);
        assertEquals(2, update.actions.length);
        assertEquals(ZetEvent.Op.NEXT_TURN, update.actions[1].event);
        // A second poll with nothing new returns no actions.
        assertEquals(0, poll(bobUpdater).actions.length);

        bob.network.apiGameAct(gid, new ZetAction[]{ZetAction.createEndTurn()}).execute();
        assertEquals(ZetEvent.Op.NEXT_TURN, poll(aliceUpdater).actions[0].event);

        alice.network.apiGameLeave(gid).execute();
        // When alice leaves, bob's next poll sees the game as closed, and bob gets a type 5
        // notification holding the game's name.
        assertEquals(GameStatus.CLOSED, poll(bobUpdater).status);
        assertEquals("Duel", find(bob, 5).getValue());
        // With the second flag true, bob's list yields this closed game first.
        assertEquals(gid, bob.network.apiGameList(false, true, 0).execute().getObject("s2", GameSnapshot[].class)[0].id);
        GameInstance replay = bob.network.apiGameGet(gid).execute().getObject("g", GameInstance.class);
        assertEquals(GameStatus.CLOSED, replay.status);
        // The replay holds all 3 actions: alice's standby and end turn, then bob's end turn.
        assertEquals(3, replay.actions.length);
    }
}
