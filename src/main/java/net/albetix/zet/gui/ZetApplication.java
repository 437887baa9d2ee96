/*
 * Runs the libGDX game lifecycle: it builds the engine objects, steps through a loading state
 * machine, routes screen changes and renders each frame. create computes the portrait flag, the
 * scale value ts and the viewport, then starts the loader. Loading work runs on a three-thread
 * pool: submitBeforeLoadingTask moves Starting to BeforeLoading, the background step moves it to
 * Loading, and submitAfterLoadingTask then leads to Finished. Until Finished, render only draws
 * the loader. After that, each frame holds zet.LOCK while it consumes a finished game initializer,
 * drains tasks queued with postSync and renders the current screen.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.CipherInputStream;

import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.ZetConfiguration;
import net.albetix.zet.engine.ZetListener;
import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.persist.ZetStore;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;
import net.albetix.zet.engine.script.EmbeddedScript;
import net.albetix.zet.engine.script.ScriptReadable;
import net.albetix.zet.engine.stage.DialogMessageController;
import net.albetix.zet.gui.animation.GuiAnimationController;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.network.ZetNetwork;
import net.albetix.zet.gui.network.ZetWebSocket;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.screen.MapEditorScreen;
import net.albetix.zet.gui.screen.MultiplayerHomeScreen;
import net.albetix.zet.gui.screen.MultiplayerPrepareScreen;
import net.albetix.zet.gui.screen.TranslationScreen;
import net.albetix.zet.gui.util.CompatibleMapReader;
import net.albetix.zet.gui.util.PostGameInitializeTask;
import net.albetix.zet.gui.util.ScreenPadding;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.Account;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.Notification;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.util.IOUtil;
import net.albetix.zet.shared.util.MapUtil;
import net.albetix.zet.shared.util.ModUtil;
import net.albetix.zet.shared.util.Pair;

import org.mozilla.javascript.ScriptableObject;

public class ZetApplication extends Game {
    /**
     * Filled from any thread by postSync. It is drained only on the render thread, inside render
     * and under zet.LOCK, and only once loading has reached Finished.
     */
    private final ConcurrentLinkedQueue<Runnable> syncTasks = new ConcurrentLinkedQueue<>();
    /**
     * Shared by the loading steps, the game initializers and postAsync callers. It is shut down in
     * dispose, after which further submissions are rejected and only logged.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public ZetApplicationAssets assets;
    public ZetApplicationPref preferences;
    public final ZetApplicationFiles files;
    public ZetRenderer renderer;

    public final Zet zet;
    public final ZetRuntime runtime;
    public final GuiModRegistry registry;
    public final ZetNetwork network;
    public final ZetWebSocket ws;
    private final ZetLoader loader;
    private ScriptableObject standardScope;

    public final ZetApplicationArgs args;
    public NativeContext nativeCtx;

    public Viewport viewport;
    public boolean portrait;
    /**
     * Set once in create from the screen size and used as the size unit for the viewport.
     */
    public static float ts;

    public Account accountCache = null;
    public Notification[] notificationCache = null;

    /**
     * Set by the public gotoGameScreen overloads. render polls it every frame and resets it to
     * null in a finally block once it has been consumed.
     */
    private Future<Pair<GameInstance, Boolean>> gameInitializer = null;
    /**
     * Volatile because the loading steps write it on worker threads while render and setScreen
     * read it on the render thread.
     */
    volatile ZetLoadingState loadingState;

    public ZetApplication(ZetApplicationArgs args) {
        this(args, null);
    }

    /**
     * nativeCtx may be null, as it is with the one-argument constructor, so every use below checks
     * it first.
     */
    public ZetApplication(ZetApplicationArgs args, NativeContext nativeCtx) {
        this.args = args;
        this.nativeCtx = nativeCtx;
        this.loader = new ZetLoader(this);
        this.files = new ZetApplicationFiles(this);
        this.network = new ZetNetwork(this);
        this.ws = new ZetWebSocket(this);
        this.registry = new GuiModRegistry(this);
        this.zet = new Zet(new GuiRobotProvider(), new GuiAnimationController(this), new DialogMessageController(), args.debug);
        this.runtime = new ZetRuntime();
    }

    /**
     * True in debug mode or when the cached account has the admin flag. It is false while
     * accountCache is still null.
     */
    public boolean isAdminMode() {
        return args.debug || (this.accountCache != null && accountCache.admin);
    }

    /**
     * Forwards the stream only when the current screen implements FileReceiver. Otherwise nothing
     * here reads or closes it.
     */
    public void onFileOpened(String name, InputStream inputStream, int requestCode) {
        Screen screen = this.getScreen();
        if (screen instanceof FileReceiver) {
            ((FileReceiver) screen).onFileOpened(name, inputStream, requestCode);
        }
    }

    /**
     * Registers only when the user is logged in and a native context supplies a non-null push ID.
     */
    public void registerDevice() {
        String deviceID = nativeCtx == null ? null : nativeCtx.getPushNotificationUserID();
        if (preferences.isLoggedIn() && deviceID != null) {
            network.apiDeviceRegister(deviceID).make();
        }
    }

    /**
     * Falls back to the libGDX text dialog when there is no native context or it lacks native text
     * input.
     */
    public void getNativeTextInput(Input.TextInputListener listener, String title, String text, String hint) {
        if (nativeCtx != null && nativeCtx.isNativeTextInputSupported()) {
            nativeCtx.getNativeTextInput(listener, title, text, hint);
        } else {
            Gdx.input.getTextInput(listener, title, text, hint);
        }
    }

    /**
     * In the fallback, the dialog title is "Translate", the given title becomes the prefilled text
     * and the hint is empty.
     */
    public void getNativeTranslationInput(Input.TextInputListener listener, String title, String text) {
        if (nativeCtx != null && nativeCtx.isNativeTextInputSupported()) {
            nativeCtx.getNativeTranslationInput(listener, title, text);
        } else {
            Gdx.input.getTextInput(listener, "Translate", title, "");
        }
    }

    /**
     * Unlike registerDevice, this does not check the login state. It only needs a non-null device
     * ID.
     */
    public void unregisterDevice() {
        String deviceID = nativeCtx == null ? null : nativeCtx.getPushNotificationUserID();
        if (deviceID != null) {
            network.apiDeviceRemove(deviceID).make();
        }
    }

    /**
     * Returns false when there is no native context or the context does not handle the request.
     */
    public boolean getNativeFile(int requestCode) {
        return nativeCtx != null && nativeCtx.onRequestFile(requestCode);
    }

    /**
     * Fetches only while the cache is null. A success stores the list, so later calls do nothing.
     * A failure leaves the cache null, so the next call tries again.
     */
    public void updateNotifications() {
        if (notificationCache == null) {
            network.apiNotificationList().make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet packet) {
                    notificationCache = packet.getObject("n", Notification[].class);
                }

                @Override
                public void onFail(int status) {
                }
            });
        }
    }

    /**
     * A positive volume starts the main theme in a loop, and zero disposes the current music.
     * After that, the network region is refreshed and a ZetScreen is told the hand setting
     * changed.
     */
    public void applyPreferences() {
        float volume = preferences.getMusicVolume();
        Audio.setMusicVolume(volume);
        if (volume > 0) {
            Audio.playMusic(Audio.MAIN_THEME, true);
        } else {
            Audio.disposeCurrentMusic();
        }
        network.updateRegion();
        if (getScreen() instanceof ZetScreen) {
            ((ZetScreen) getScreen()).onHandChanged();
        }
    }

    /**
     * Creates the script scope that both game initializers pass to zet.initialize, so it has to
     * run before any game is started.
     */
    public void finishLoading() {
        this.standardScope = EmbeddedScript.enter(args.platform == ZetPlatform.Desktop).initSafeStandardObjects();
        gotoMainScreen(false);
        registerDevice();
    }

    /**
     * executor.submit captures any exception thrown by the runnable in a Future that is discarded
     * here. Such errors are therefore not reported unless the runnable handles them itself.
     */
    public void postAsync(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (RejectedExecutionException exception) {
            printException(exception);
        }
    }

    /**
     * Returns null when the pool rejects the task. gameInitializer then stays null, and render
     * never switches screens.
     */
    public <T> Future<T> postAsync(Callable<T> callable) {
        try {
            return executor.submit(callable);
        } catch (RejectedExecutionException exception) {
            printException(exception);
            return null;
        }
    }

    public void postSync(Runnable runnable) {
        syncTasks.add(runnable);
    }

    public void printException(Throwable throwable) {
        if (args.debug) {
            throwable.printStackTrace();
        }
    }

    public void reload() {
        Audio.disposeCurrentMusic();
        pause();
        registry.clear();
        assets.dispose();
        Gdx.input.setInputProcessor(null);
        setScreen(null);
        startLoading();
    }

    public void submitAfterLoadingTask() {
        if (loadingState == ZetLoadingState.Loading) {
            loadingState = ZetLoadingState.AfterLoading;
            postAsync(new Runnable() {
                @Override
                public void run() {
                    executeAfterLoadingTask();
                }
            });
        }
    }

    public void submitBeforeLoadingTask() {
        if (loadingState == ZetLoadingState.Starting) {
            loadingState = ZetLoadingState.BeforeLoading;
            postAsync(new Runnable() {
                @Override
                public void run() {
                    executeBeforeLoadingTask();
                }
            });
        }
    }

    /**
     * On success, the state becomes Finished and render switches from the loader to screens. On
     * failure, the state stays AfterLoading and the loader receives the error.
     */
    private void executeAfterLoadingTask() {
        try {
            assets.initialize();
            renderer.initialize();
            applyPreferences();
            loadingState = ZetLoadingState.Finished;
        } catch (Exception exception) {
            printException(exception);
            loader.error(exception);
        }
    }

    /**
     * The raw stream is read in a fixed order. Its first object is the key, and the rest is
     * decrypted and read as tile definitions, then unit definitions, then the system mod list.
     * Reordering these reads would misalign the stream.
     */
    private void executeBeforeLoadingTask() {
        try {
            InputStream dataStream = Gdx.files.internal("data.bin").read();
            EncKey.set(ZetVes.INSTANCE.fromStream(dataStream, byte[].class));
            CipherInputStream decrypted = EncryptedIO.getInputStream(EncKey.get(), dataStream);
            runtime.tiles = ZetVes.INSTANCE.fromStream(decrypted, ZetTileDef[].class);
            runtime.units = ZetVes.INSTANCE.fromStream(decrypted, ZetUnitDef[].class);
            FileHandle runtimeDir = files.getUserDir(GuiGlobalConst.DIR_RUNTIME);
            // Extracts mods into the runtime directory before installed mods are listed from it.
            extractMods(runtimeDir);
            Collection<ZetModIndex> systemMods = ModUtil.listSystemMods(decrypted);
            registry.modRegister(systemMods);
            Collection<ZetModIndex> installedMods = ModUtil.listInstalledMods(runtimeDir.file());
            registry.modRegister(installedMods);
            // Closed only after the last read, and only on the success path.
            IOUtil.close(decrypted);
            Lang.initialize(this);
            assets.setup();
            // Moving to Loading is what lets a later submitAfterLoadingTask proceed.
            loadingState = ZetLoadingState.Loading;
        } catch (Exception exception) {
            printException(exception);
            loader.error(exception);
        }
    }

    /**
     * In portrait, the world width is fixed at ts*10 and the height follows the padded aspect
     * ratio. For example, with a 1080x1920 screen, no padding and ts 96, the viewport is 960 by
     * 960*1920/1080, about 1706.7. In landscape, the height is ts*12 and the width is scaled by
     * the padded width over the raw height.
     */
    private Viewport createViewport() {
        int rw = Gdx.graphics.getWidth(), rh = Gdx.graphics.getHeight();
        ScreenPadding padding = nativeCtx == null ? new ScreenPadding(0f, 0f, 0f, 0f) : nativeCtx.getPadding();
        if (portrait) {
            int h = (int) (rh - (padding.top() + padding.bottom()));
            return new FitViewport(ts * 10, ts * 10f * h / rw, new OrthographicCamera());
        } else {
            int w = (int) (rw - (padding.left() + padding.right()));
            return new FitViewport(ts * 12f * w / rh, ts * 12f, new OrthographicCamera());
        }
    }

    /**
     * Clears the runtime directory and unpacks each downloaded mod archive. It then extracts the
     * workspace mods owned by the current UID. A failure on one item is logged and that item is
     * skipped.
     */
    private void extractMods(FileHandle runtimeDir) {
        ModUtil.clean(runtimeDir.file());
        runtimeDir.mkdirs();
        FileHandle[] downloads = files.getUserDir(GuiGlobalConst.DIR_DOWNLOAD).list(GuiGlobalConst.FILTER_MODS);
        if (downloads != null) {
            for (FileHandle download : downloads) {
                try {
                    ModUtil.extract(download.file(), runtimeDir.file());
                } catch (Exception exception) {
                    printException(exception);
                }
            }
        }
        GuiJsonAdapter adapter = new GuiJsonAdapter();
        FileHandle[] workspaceDirs = files.getWorkspaceDir().list();
        if (workspaceDirs != null) {
            for (FileHandle workspaceDir : workspaceDirs) {
                try {
                    ZetModIndex index = ModUtil.readWorkspaceModIndex(workspaceDir.file(), adapter);
                    // A workspace mod with no uid takes the current user's, so it passes the
                    // ownership check below.
                    if (index.uid == null) {
                        index.uid = preferences.getUID();
                    }
                    if (Objects.equals(index.uid, preferences.getUID())) {
                        FileHolder[] files = ModUtil.readWorkspaceModFiles(workspaceDir.file(), adapter);
                        ModUtil.extract(index, files, runtimeDir.file());
                        for (FileHolder file : files) {
                            try {
                                // Each .aem file is read through CompatibleMapReader and written
                                // back over the same workspace file with MapUtil.
                                if (file.name.endsWith(".aem")) {
                                    FileHandle internal = this.files.getUserFile(GuiGlobalConst.DIR_WORKSPACE + index.code + File.separator + file.name);
                                    ZetMapPrototype prototype = CompatibleMapReader.read(internal);
                                    MapUtil.write(internal.write(false), prototype);
                                }
                            } catch (Exception exception) {
                                printException(exception);
                            }
                        }
                    }
                } catch (Exception exception) {
                    printException(exception);
                }
            }
        }
    }

    /**
     * Reuses the existing GameScreen only when no game instance is given. Messages are replayed
     * only when the instance has an id, and onProcessingFinished is called in every case.
     */
    private void gotoGameScreen(GameInstance gameInstance, boolean record) {
        this.zet.app.recorder.enabled = record;
        Screen screen = getScreen();
        if (!(screen instanceof GameScreen) || (gameInstance != null)) {
            screen = new GameScreen(this, gameInstance);
            setScreen(screen);
        } else {
            screen.show();
        }
        if (gameInstance != null && gameInstance.id != null) {
            for (String message : gameInstance.messages) {
                ((GameScreen) screen).onLogRequested(message);
            }
        }
        ((GameScreen) screen).onProcessingFinished();
    }

    /**
     * Resets the recorder and disables recording while the game initializes. The caller's record
     * flag travels through the initializer's result and is applied by the private overload.
     */
    public void gotoGameScreen(GameInstance gameInstance, ZetConfiguration configuration, ScriptReadable scriptReadable, PostGameInitializeTask additionalTask, boolean record) {
        ((ZetScreen) getScreen()).startLoading(Lang.getText("L_LOADING"));
        this.zet.app.recorder.reset();
        this.zet.app.recorder.enabled = false;
        gameInitializer = postAsync(new RegularGameInitializer(gameInstance, configuration, scriptReadable, additionalTask, record));
    }

    public void gotoGameScreen(ZetConfiguration configuration, ScriptReadable scriptReadable, PostGameInitializeTask additionalTask, boolean record) {
        gotoGameScreen(null, configuration, scriptReadable, additionalTask, record);
    }

    /**
     * Restoring a saved game always returns a null instance and record false.
     */
    public void gotoGameScreen(ZetStore store, ScriptReadable scriptReadable) {
        ((ZetScreen) getScreen()).startLoading(Lang.getText("L_LOADING"));
        gameInitializer = postAsync(new SavedGameInitializer(store, scriptReadable));
    }

    /**
     * Creates a MainScreen only when another screen is showing. With account set, it closes open
     * dialogs and shows authentication.
     */
    public void gotoMainScreen(boolean account) {
        if (!(getScreen() instanceof MainScreen)) {
            setScreen(new MainScreen(this));
        }
        if (account) {
            ((MainScreen) getScreen()).closeAllDialogs();
            ((MainScreen) getScreen()).showAuthentication(null);
        }
    }

    public void gotoTranslationScreen() {
        setScreen(new TranslationScreen(this));
    }

    public void gotoMapEditorScreen() {
        setScreen(new MapEditorScreen(this));
    }

    public void gotoMultiplayerHomeScreen() {
        if (!(getScreen() instanceof MultiplayerHomeScreen)) {
            setScreen(new MultiplayerHomeScreen(this));
        }
    }

    public void gotoMultiplayerPrepareScreen(final GameInstance gameInstance) {
        setScreen(new MultiplayerPrepareScreen(this, gameInstance));
    }

    /**
     * Clearing the state means render shows only the loader until loading reaches Finished again.
     */
    private void startLoading() {
        this.loadingState = null;
        loader.initialize();
    }

    /**
     * Screens are initialized only after loading has finished. A screen that is not a ZetListener
     * resets the engine and recorder and rebinds the runtime, and a screen that is not a socket
     * listener disconnects the web socket.
     */
    @Override
    public void setScreen(Screen screen) {
        if (loadingState == ZetLoadingState.Finished && screen != null) {
            ((ZetScreen) screen).initialize();
        }
        super.setScreen(screen);
        if (loadingState == ZetLoadingState.Finished) {
            if (screen instanceof ZetListener) {
                zet.app.listener = (ZetListener) screen;
            } else {
                this.zet.reset();
                this.zet.app.listener = null;
                this.zet.app.recorder.reset();
                this.zet.system.runtime.set(this.runtime);
            }
            if (screen instanceof ZetWebSocket.Listener) {
                ws.listener = (ZetWebSocket.Listener) screen;
            } else {
                ws.listener = null;
                ws.disconnect();
            }
        }
    }

    @Override
    public void create() {
        Gdx.input.setCatchBackKey(true);
        // Without a native context the app is always landscape. With one, it is portrait when
        // landscape is unsupported or the device is currently upright.
        portrait = (nativeCtx != null && (!nativeCtx.isLandscapeSupported() || nativeCtx.isPortrait()));
        // Uses integer division before scaling. A width of 1080 gives 1080/240 = 4, so ts is 96,
        // and any width from 960 to 1199 gives the same value.
        ts = portrait ? Gdx.graphics.getWidth() / 240 * 24f : Gdx.graphics.getHeight() / 240 * 24f;
        preferences = new ZetApplicationPref(this);
        assets = new ZetApplicationAssets(this);
        renderer = new ZetRenderer(this);
        viewport = createViewport();
        startLoading();
    }

    @Override
    public void dispose() {
        EmbeddedScript.exit();
        executor.shutdown();
        nativeCtx = null;
        renderer.dispose();
        assets.dispose();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (loadingState == ZetLoadingState.Finished && getScreen() != null) {
            synchronized (zet.LOCK) {
                // Handles the initializer here on the render thread. The loading indicator is
                // stopped first, and an interrupt or a failure in the initializer resets the
                // engine and shows the error on the current screen.
                if (gameInitializer != null && (gameInitializer.isDone() || gameInitializer.isCancelled())) {
                    ((ZetScreen) getScreen()).stopLoading();
                    try {
                        Pair<GameInstance, Boolean> pair = gameInitializer.get();
                        gotoGameScreen(pair.left(), pair.right());
                    } catch (InterruptedException exception) {
                        zet.reset();
                        ((ZetScreen) getScreen()).showError(exception);
                    } catch (ExecutionException exception) {
                        zet.reset();
                        printException(exception);
                        ((ZetScreen) getScreen()).showError(exception.getCause());
                    } finally {
                        gameInitializer = null;
                    }
                }
                try {
                    // Runs each queued task in order. An exception stops the drain for this frame,
                    // and the remaining tasks wait for the next frame.
                    while (syncTasks.size() > 0) {
                        Runnable runnable = syncTasks.poll();
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                } catch (Exception exception) {
                    printException(exception);
                    if (nativeCtx != null) {
                        nativeCtx.onException(exception);
                    }
                }
                try {
                    super.render();
                    renderer.drawFrameBuffer();
                } catch (Exception exception) {
                    printException(exception);
                    // Ends a batch left open by a failed draw, so the next frame can begin it
                    // again.
                    if (renderer.batch.isDrawing()) {
                        renderer.batch.end();
                    }
                }
            }
        } else {
            loader.draw();
            loader.update(Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Runs on a pool thread. It enters the script context for that thread and always exits it in
     * finally, and the instance and record flag are handed back for render to use.
     */
    private class RegularGameInitializer implements Callable<Pair<GameInstance, Boolean>> {
        private final ZetConfiguration config;
        private final ScriptReadable script_reader;
        private final PostGameInitializeTask additional_task;
        private final GameInstance gi;
        private final boolean record;

        private RegularGameInitializer(GameInstance gi, ZetConfiguration config, ScriptReadable script_reader, PostGameInitializeTask additional_task, boolean record) {
            this.gi = gi;
            this.record = record;
            this.config = config;
            this.script_reader = script_reader;
            this.additional_task = additional_task;
        }

        @Override
        public Pair<GameInstance, Boolean> call() throws Exception {
            try {
                EmbeddedScript.enter(args.platform == ZetPlatform.Desktop);
                zet.initialize(config, script_reader, standardScope);
                if (additional_task != null) {
                    additional_task.run(ZetApplication.this);
                }
                return new Pair<>(gi, record);
            } finally {
                EmbeddedScript.exit();
            }
        }
    }

    /**
     * Restores a game from a store on a pool thread, entering and exiting the script context the
     * same way as the regular initializer.
     */
    private class SavedGameInitializer implements Callable<Pair<GameInstance, Boolean>> {
        private final ScriptReadable scriptReader;
        private final ZetStore store;

        private SavedGameInitializer(ZetStore store, ScriptReadable scriptReader) {
            this.store = store;
            this.scriptReader = scriptReader;
        }

        @Override
        public Pair<GameInstance, Boolean> call() {
            try {
                EmbeddedScript.enter(args.platform == ZetPlatform.Desktop);
                zet.initialize(store, scriptReader, standardScope);
                return new Pair<>(null, false);
            } finally {
                EmbeddedScript.exit();
            }
        }
    }
}
