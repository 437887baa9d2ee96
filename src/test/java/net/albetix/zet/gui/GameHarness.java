package net.albetix.zet.gui;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import net.albetix.zet.desktop.DesktopLauncher;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.util.preset.ServerRegion;

/**
 * The game started by its launcher in a window (needs a display, e.g. xvfb-run), with a fresh home
 * folder, driven on its render thread. One game per test JVM (surefire does not reuse forks).
 */
public final class GameHarness {

    public static ZetApplication app;

    public static synchronized ZetApplication start(String... args) throws Exception {
        if (app == null) {
            System.setProperty("user.home", Files.createTempDirectory("zet-home").toString());
            Thread thread = new Thread(() -> DesktopLauncher.main(args), "game");
            thread.setDaemon(true);
            thread.start();
            long deadline = System.currentTimeMillis() + 60000;
            while (!(Gdx.app instanceof Lwjgl3Application)) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("no window");
                Thread.sleep(50);
            }
            app = call(() -> (ZetApplication) Gdx.app.getApplicationListener());
            await(() -> app.getScreen() instanceof MainScreen);
        }
        return app;
    }

    /**
     * The game with the TEST server region and a logged-in user, as the job tests that reach the
     * online parts of their screens need it.
     */
    public static ZetApplication startLoggedIn() throws Exception {
        start();
        run(() -> {
            app.preferences.setServerRegion(ServerRegion.TEST);
            app.network.updateRegion();
            app.preferences.login("u1", "token-1", "tester@test.example", "tester");
        });
        return app;
    }

    /**
     * Runs on the render thread between two frames and returns the result.
     */
    public static <T> T call(Callable<T> callable) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Waits, checking on the render thread, until the condition holds (60 s at most).
     */
    public static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }

}
