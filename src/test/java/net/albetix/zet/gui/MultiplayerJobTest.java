/*
 * Two clients play against the local server object. Alice runs without a window; both clients
 * register and verify accounts, and alice creates the game that bob joins. They take slots 0 and
 * 1, then alice starts the game and ends her first turn, all through the network API. Bob then
 * enters the game in the window, declines to skip, and must replay her turn until team 1 is
 * current and his screen accepts input.
 */
package net.albetix.zet.gui;

import static net.albetix.zet.gui.GameHarness.await;
import static net.albetix.zet.gui.GameHarness.run;
import static net.albetix.zet.gui.Taps.back;
import static net.albetix.zet.gui.Taps.field;
import static net.albetix.zet.gui.Taps.screen;
import static net.albetix.zet.gui.Taps.top;

import org.junit.AfterClass;
import org.junit.Test;

import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.gui.dialog.ConfirmDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.util.GameUtility;
import net.albetix.zet.gui.util.preset.ServerRegion;
import net.albetix.zet.server.StandInServer;

/**
 * An online game entered in the game's window by bob after alice (a second instance without a
 * window) has ended her turn, against the stand-in server on 127.0.0.1:7788 (ServerRegion.TEST).
 */
public class MultiplayerJobTest {

    private static StandInServer server;

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void enteringAStartedGameReplaysTheTurnPlayedBefore() throws Exception {
        // The server listens on its fixed port and is stopped after the class.
        server = new StandInServer().start(StandInServer.PORT);
        ZetApplication bob = GameHarness.start();
        ZetApplication alice = TestApplication.create("zet-test-alice");
        // Both apps switch to the TEST region on the render thread before any request.
        for (ZetApplication app : new ZetApplication[]{alice, bob}) {
            String name = app == alice ? "alice" : "bob";
            run(() -> {
                app.preferences.setServerRegion(ServerRegion.TEST);
                app.network.updateRegion();
            });
            // execute sends each request and waits for its reply, so the steps happen in order.
            app.network.apiAccountRegister(name + "@test.example", name, "secret1").execute();
            // The verification code is read from the server's own account store.
            app.network.apiAccountVerify(server.accounts.code(name + "@test.example", false)).execute();
        }
        String gid = OnlineJobsTest.createGame(alice);
        bob.network.apiGameJoin(gid).execute();
        alice.network.apiGameSlotEnter(gid, 0).execute();
        bob.network.apiGameSlotEnter(gid, 1).execute();
        alice.network.apiGameStart(gid).execute();
        // Alice's ended turn is the action bob's client must replay.
        alice.network.apiGameAct(gid, new ZetAction[]{ZetAction.createEndTurn()}).execute();

        run(() -> GameUtility.enterMultiplayerGame(screen(), gid));
        // asked whether to skip the turn played before: no, it is replayed
        await(() -> top() instanceof ConfirmDialog);
        back();
        // gameInitializer being null marks setup as finished.
        await(() -> field(bob, "gameInitializer") == null && bob.getScreen() instanceof GameScreen
                && bob.zet.system.game.currentTeam == 1 && ((GameScreen) bob.getScreen()).canOperate());
    }
}
