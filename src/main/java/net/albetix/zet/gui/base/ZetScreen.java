/*
 * A libGDX Stage that also serves as a Screen, used as the base of the app's screens: it keeps a
 * stack of dialogs inside an overlay group with a dimmed backdrop and two round action buttons,
 * and shows a loading banner that detaches input. showDialog pushes a dialog and disables the one
 * below it. The two buttons route through the leftHand setting to onDialogConfirm or
 * onDialogCancel, which pop the stack with closeCurrentDialog. initialize() must run before any
 * dialog method, because it creates the dialog list and the overlay. Network error codes and
 * exceptions are turned into notification dialogs on the same stack.
 */
package net.albetix.zet.gui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.ZetCoreException;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.persist.ZetStore;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.ZetApplicationAssets;
import net.albetix.zet.gui.ZetApplicationFiles;
import net.albetix.zet.gui.ZetApplicationPref;
import net.albetix.zet.gui.ZetPlatform;
import net.albetix.zet.gui.ZetRenderer;
import net.albetix.zet.gui.dialog.AccountDialog;
import net.albetix.zet.gui.dialog.CampaignCreateDialog;
import net.albetix.zet.gui.dialog.ConfirmDialog;
import net.albetix.zet.gui.dialog.FileListDialog;
import net.albetix.zet.gui.dialog.HelpDialog;
import net.albetix.zet.gui.dialog.InputDialog;
import net.albetix.zet.gui.dialog.MapManagerDialog;
import net.albetix.zet.gui.dialog.MapPreviewDialog;
import net.albetix.zet.gui.dialog.SkirmishCreateDialog;
import net.albetix.zet.gui.dialog.VerificationDialog;
import net.albetix.zet.gui.network.ZetNetwork;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.Receiver;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.ZetShellCode;
import net.albetix.zet.shared.network.Account;
import net.albetix.zet.shared.network.GameTimeout;
import net.albetix.zet.shared.network.GameType;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.network.NetworkCodes;
import net.albetix.zet.shared.network.Packet;

public class ZetScreen extends Stage implements Screen {

    /**
     * Used only to pick which unit animates in the loading banner.
     */
    private final Random random = new Random();

    /**
     * While true, the stage is not the input processor and render draws the loading banner over
     * everything else.
     */
    private boolean loading = false;
    /**
     * Accumulates only while the banner is drawn and is never reset; it drives the two-frame
     * animation.
     */
    private float time;

    /**
     * Bottom of the loading band, computed once so a band of height ts*2 sits centred: with a
     * height of 720 and ts of 64, it is (720 - 128) / 2 = 296.
     */
    private float loadingBaseY;
    /**
     * Index into context.runtime.units, chosen anew by each startLoading that is not ignored.
     */
    private int loadingUnit;
    private String loadingMessage;

    /**
     * Dialog stack whose last element is the current dialog. Only that dialog is touchable, and
     * the list is null until initialize().
     */
    private ArrayList<ZetDialog<? extends ZetScreen>> dialogs;
    private Group containerDialogs;
    /**
     * Physical left and right buttons; which one confirms and which one cancels depends on
     * leftHand.
     */
    private CircleButton buttonDialogLeft, buttonDialogRight;

    protected final float ts = ZetApplication.ts;
    protected Color colorBg = Color.BLACK;

    /**
     * When true the left button cancels and the right one confirms; show() reloads it from
     * preferences through onHandChanged.
     */
    public boolean leftHand = false;

    public final ZetApplication context;

    public ZetScreen(ZetApplication context) {
        // Shares the application's viewport and batch, so getWidth and getHeight are that
        // viewport's world size.
        super(context.viewport, context.renderer.batch);
        this.context = context;
        this.loadingBaseY = (getHeight() - ts * 2) / 2f;
    }

    /**
     * Builds the overlay that holds every dialog; it must run before showDialog,
     * closeCurrentDialog or the button visibility setters, which all dereference these fields.
     */
    public void initialize() {
        dialogs = new ArrayList();
        Table dialogActionPane = new Table(skin());
        buttonDialogLeft = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsSystem[1]);
        buttonDialogLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onLeftDialogActionButtonPressed();
            }
        });
        buttonDialogRight = new CircleButton(context, CircleButton.Type.LARGE, assets().iconsSystem[0]);
        buttonDialogRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRightDialogActionButtonPressed();
            }
        });
        dialogActionPane.add(buttonDialogLeft)
                .size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch());
        // The empty middle cell takes the leftover width, so the buttons sit at both edges: a
        // width of 1280 with lcw of 160 leaves 960.
        dialogActionPane.add("")
                .size(getWidth() - GuiGlobalConst.Sizes.lcw() * 2, GuiGlobalConst.Sizes.lch());
        dialogActionPane.add(buttonDialogRight)
                .size(GuiGlobalConst.Sizes.lcw(), GuiGlobalConst.Sizes.lch());
        dialogActionPane.pack();
        dialogActionPane.setPosition(0, 0);
        // Dims everything under the overlay with 50% black before drawing the dialogs.
        containerDialogs = new Group() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                renderer().drawRect(0, 0, getWidth(), getHeight(), Color.BLACK, 0.5f);
                super.draw(batch, parentAlpha);
            }
        };
        // Returning true claims the touch-down, so the touch is treated as handled by the overlay.
        containerDialogs.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                return true;
            }
        });
        // A style-less button covering the whole stage gives the overlay a hit target across its
        // full area, so taps outside a dialog land here instead of on the screen's own actors.
        Button containerDialogInput = new Button(new Button.ButtonStyle());
        containerDialogInput.setBounds(0, 0, getWidth(), getHeight());
        containerDialogs.addActor(containerDialogInput);
        containerDialogs.addActor(dialogActionPane);
        containerDialogs.setBounds(0, 0, getWidth(), getHeight());
    }

    /**
     * Pops one dialog per pass without calling cancel or confirm; each dialog below is briefly
     * re-enabled and updated until the stack is empty and the overlay is removed.
     */
    public final void closeAllDialogs() {
        while (dialogs.size() > 0) {
            closeCurrentDialog();
        }
    }

    /**
     * Pops the top dialog and returns it, or returns null when the stack is empty. The new top is
     * made touchable again, its buttons are refreshed and it is recentred; callers decide whether
     * cancel or confirm runs.
     */
    public final ZetDialog<? extends ZetScreen> closeCurrentDialog() {
        ZetDialog<? extends ZetScreen> dialog = dialogs.size() == 0 ? null : dialogs.remove(dialogs.size() - 1);
        if (dialog != null) {
            containerDialogs.removeActor(dialog);
        }
        if (dialogs.size() > 0) {
            ZetDialog<? extends ZetScreen> currentDialog = dialogs.get(dialogs.size() - 1);
            currentDialog.setTouchable(Touchable.enabled);
            updateDialogActionPane(currentDialog);
            currentDialog.update();
            updateCurrentDialogPosition();
        } else {
            // Also reached on an empty stack; removing a group that is not a child of the root
            // then has no effect.
            getRoot().removeActor(containerDialogs);
        }
        return dialog;
    }

    public final boolean isLoggedIn() {
        return preferences().isLoggedIn();
    }

    public void onHandChanged() {
        leftHand = preferences().isLeftHand();
    }

    /**
     * Returns the dialog so callers can chain actions on it. ERROR_UNVERIFIED opens a
     * VerificationDialog from params "email" and returns null, and any unlisted code is shown as
     * its decimal number through showError(String).
     */
    public final ConfirmDialog onNetworkError(int errorCode, AppendableMap params) {
        switch (errorCode) {
            case NetworkCodes.ERROR_UNKNOWN:
                return showNotification(false, Lang.getText("M_INFO_CONNECTION_ERROR"));
            case NetworkCodes.ERROR_UNAUTHORIZED:
                // Logs out before the notice appears; dismissing the notice then returns to the
                // main screen.
                network().logout();
                return showNotification(false, Lang.getText("M_INFO_UNAUTHORIZED"))
                        .setCancelAction(new Callback() {
                            @Override
                            public void call() {
                                context.gotoMainScreen(true);
                            }
                        });
            case NetworkCodes.ERROR_NOT_FOUND:
                return showNotification(false, Lang.getText("M_INFO_NOT_FOUND"));
            case NetworkCodes.ERROR_OPERATION_FAIL:
                return showNotification(false, Lang.getText("M_INFO_OPERATION_FAIL"));
            case NetworkCodes.ERROR_UNVERIFIED:
                showDialog(new VerificationDialog(this,
                        VerificationDialog.Type.ACCOUNT,
                        (String) params.get("email")));
                return null;
            case NetworkCodes.ERROR_PASSWORD_MISMATCH:
                return showNotification(false, Lang.getText("M_INFO_PASSWORD_MISMATCH"));
            case NetworkCodes.INFO_UPDATED:
                // Expects params to carry the "name" entry for the message.
                return showNotification(false, Lang.getText("M_INFO_UPDATED", params.get("name")));
            case NetworkCodes.ERROR_OUTDATED:
                return showNotification(false, Lang.getText("M_INFO_VERSION_CODE_MISMATCH"))
                        .setCancelAction(new Callback() {
                            @Override
                            public void call() {
                                context.gotoMainScreen(false);
                            }
                        });
            case NetworkCodes.ERROR_GAME_CLOSED:
                return showNotification(false, Lang.getText("M_INFO_ROOM_CLOSED"))
                        .setCancelAction(new Callback() {
                            @Override
                            public void call() {
                                context.gotoMultiplayerHomeScreen();
                            }
                        });
            default:
                return showError(Integer.toString(errorCode));
        }
    }

    /**
     * Mirrors the assignment in updateDialogActionPane. Call it after showDialog, since showDialog
     * makes both buttons visible again.
     */
    public final void setDialogCancelButtonVisible(boolean visible) {
        if (leftHand) {
            buttonDialogLeft.setVisible(visible);
        } else {
            buttonDialogRight.setVisible(visible);
        }
    }

    public final void setDialogConfirmButtonVisible(boolean visible) {
        if (leftHand) {
            buttonDialogRight.setVisible(visible);
        } else {
            buttonDialogLeft.setVisible(visible);
        }
    }

    public final void showAccount(String uid) {
        showAccount(uid, null);
    }

    /**
     * Uses the cached account when either the id or the username matches, so a null uid can still
     * hit the cache by username. Otherwise it fetches the account, reading it from the packet key
     * "u", and caches it only when it is the logged-in user's own account.
     */
    public final void showAccount(String uid, String username) {
        Account cached = context.accountCache;
        if (cached != null && (cached.id.equals(uid) || cached.username.equals(username))) {
            showAccount(cached);
        } else {
            startLoading(Lang.getText("L_CONNECTING"));
            network().apiAccountGet(uid, username).make(new ResultHandler<Packet>() {
                @Override
                public void onSuccess(Packet result) {
                    stopLoading();
                    Account account = result.getObject("u", Account.class);
                    if (preferences().getUID().equals(account.id)) {
                        context.accountCache = account;
                    }
                    showAccount(account);
                }

                @Override
                public void onFail(int errorCode) {
                    // Stops the loading banner before any error dialog so that input is active
                    // again.
                    stopLoading();
                    onNetworkError(errorCode, new AppendableMap());
                }
            });
        }
    }

    /**
     * The fields are set before showDialog, which calls the dialog's show() and update().
     */
    public final void showCampaignCreate(String gameName, GameType gameType, GameTimeout timeout) {
        CampaignCreateDialog dialog = new CampaignCreateDialog(this);
        dialog.gameName = gameName;
        dialog.gameType = gameType;
        dialog.gameTimeout = timeout;
        showDialog(dialog);
    }

    /**
     * A confirm is a notification whose confirm button stays visible.
     */
    public final ConfirmDialog showConfirm(String... messages) {
        return showNotification(true, messages);
    }

    /**
     * Pushes the dialog: it disables the previous top, runs show(), sets the button icons, runs
     * update() and then centres the dialog using its size at that point. The overlay is added to
     * the stage only for the first dialog.
     */
    public final void showDialog(ZetDialog<? extends ZetScreen> dialog) {
        if (dialogs.size() > 0) {
            ZetDialog<? extends ZetScreen> currentDialog = dialogs.get(dialogs.size() - 1);
            currentDialog.setTouchable(Touchable.disabled);
        }
        dialogs.add(dialog);
        dialog.show();
        updateDialogActionPane(dialog);
        dialog.update();
        updateCurrentDialogPosition();
        containerDialogs.addActor(dialog);
        if (dialogs.size() == 1) {
            addActor(containerDialogs);
        }
    }

    /**
     * The code comes from the exception type, with ZetShellCode.UNKNOWN for any other throwable,
     * and is formatted with hex03x. The message is added as a second line when it is not null.
     */
    public final ConfirmDialog showError(Throwable tr) {
        String msg = tr.getMessage();
        int code;
        if (tr instanceof ZetCoreException) {
            code = ((ZetCoreException) tr).code.value;
        } else if (tr instanceof ZetSharedException) {
            code = ((ZetSharedException) tr).code.value;
        } else {
            code = ZetShellCode.UNKNOWN.value;
        }
        if (msg == null) {
            return showError(ZetFormatter.hex03x(code));
        } else {
            return showError(ZetFormatter.hex03x(code), msg);
        }
    }

    public final ConfirmDialog showError(String code) {
        return showNotification(false, Lang.getText("M_INFO_ERROR_CODE_N", code));
    }

    public final ConfirmDialog showError(String code, String msg) {
        return showNotification(false, Lang.getText("M_INFO_ERROR_CODE_N", code), msg);
    }

    public final void showGameLoading() {
        String title = Lang.getText("L_SAVED_GAMES");
        String desc = Lang.getText("M_CONFIRM_DELETE_ALL_SAVES");
        // Keeps the list open on confirm, so a failed load shows its error above the list.
        showDialog(new FileListDialog(this, title, desc) {
            @Override
            protected void show() {
                closingOnConfirm = false;
            }

            @Override
            protected void doConfirm(FileHandle handle) {
                ZetScreen.this.loadGame(handle.nameWithoutExtension());
            }

            @Override
            protected Array<FileHandle> doListFiles() {
                Array<FileHandle> saves = files().listSaveFiles();
                saves.sort(new Comparator<FileHandle>() {
                    @Override
                    public int compare(FileHandle h1, FileHandle h2) {
                        // Reversed name order, so "b.sav" is listed before "a.sav".
                        return h2.name().compareTo(h1.name());
                    }
                });
                return saves;
            }
        });
    }

    public final HelpDialog showHelp() {
        HelpDialog dialog = new HelpDialog(this);
        showDialog(dialog);
        return dialog;
    }

    public final InputDialog showInput(String message, Input.TextInputListener listener) {
        InputDialog dialog = new InputDialog(this);
        dialog.setMessage(message);
        dialog.setListener(listener);
        // Resets the input limits and the text filter, in case this dialog object carries settings
        // from earlier use.
        dialog.setMaxCharacters(-1);
        dialog.setTextFilter(null);
        showDialog(dialog);
        return dialog;
    }

    public final void showMapManager(Receiver<MapSelection> receiver) {
        MapManagerDialog dialog = new MapManagerDialog(this);
        dialog.receiver = receiver;
        showDialog(dialog);
    }

    public final void showMapPreview(ZetMapPrototype prototype, String savePath) {
        // Any exception while building the map shows the broken-map notice instead of propagating.
        try {
            ZetMap map = zet().system.createMap(prototype);
            showMapPreview(map, savePath);
        } catch (Exception e) {
            showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
        }
    }

    public final void showMapPreview(ZetMap map, String savePath) {
        MapPreviewDialog dialog = new MapPreviewDialog(this);
        dialog.setMap(map, savePath);
        showDialog(dialog);
    }

    /**
     * allowCancellation controls the confirm button's visibility, and false leaves only the cancel
     * button. It must follow showDialog, because showDialog makes both buttons visible.
     */
    public final ConfirmDialog showNotification(boolean allowCancellation, String... messages) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessages(messages);
        showDialog(dialog);
        setDialogConfirmButtonVisible(allowCancellation);
        return dialog;
    }

    public final void showSkirmishCreate(String gameName, GameType gameType, GameTimeout gameTimeout) {
        SkirmishCreateDialog dialog = new SkirmishCreateDialog(this);
        dialog.gameName = gameName;
        dialog.gameType = gameType;
        dialog.gameTimeout = gameTimeout;
        showDialog(dialog);
    }

    /**
     * Ignored while already loading, so the first message and unit are kept. Detaching the input
     * processor blocks all stage input until stopLoading.
     */
    public final void startLoading(String message) {
        if (!loading) {
            loading = true;
            loadingMessage = message;
            loadingUnit = random.nextInt(context.runtime.units.length);
            updateInputProcessor();
        }
    }

    /**
     * Has no guard: it always clears the flag and re-attaches the stage as the input processor.
     */
    public final void stopLoading() {
        loading = false;
        updateInputProcessor();
    }

    /**
     * Centres only the top dialog, and only when it is not positionFixed: a stage 1280 wide with a
     * dialog 600 wide gives x = 340.
     */
    public final void updateCurrentDialogPosition() {
        if (dialogs.size() > 0) {
            ZetDialog<? extends ZetScreen> dialog = dialogs.get(dialogs.size() - 1);
            if (!dialog.positionFixed) {
                dialog.setPosition((getWidth() - dialog.getWidth()) / 2,
                        (getHeight() - dialog.getHeight()) / 2);
            }
        }
    }

    protected final ZetApplicationAssets assets() {
        return context.assets;
    }

    protected final ZetApplicationFiles files() {
        return context.files;
    }

    protected final ZetNetwork network() {
        return context.network;
    }

    protected final ZetPlatform platform() {
        return context.args.platform;
    }

    protected final boolean portrait() {
        return context.portrait;
    }

    protected final ZetApplicationPref preferences() {
        return context.preferences;
    }

    protected final ZetRenderer renderer() {
        return context.renderer;
    }

    protected final Skin skin() {
        return context.assets.skin;
    }

    protected final Zet zet() {
        return context.zet;
    }

    /**
     * Opens its own batch pass after the stage has drawn. The frame toggles every 0.3 s: at a time
     * of 0.65 s, 0.65 / 0.3 truncates to 2, and 2 % 2 gives 0.
     */
    private void drawLoading(float delta) {
        getBatch().begin();
        time += delta;
        int frame = (int) (time / 0.3f) % 2;
        renderer().drawRect(0, loadingBaseY, getWidth(), ts * 2 + ts / 4f, Color.BLACK, 0.75f);
        // Headless units are drawn with head -1 and all others with head 0.
        boolean headless = context.runtime.units[loadingUnit].headless;
        int head = headless ? -1 : 0;
        // The unit is centred horizontally one ts above the band's base, and the message fills the
        // bottom row of height ts.
        renderer().drawUnit(loadingUnit, 0, head, false, 0, (getWidth() - ts) / 2f, loadingBaseY + ts, ts, frame);
        renderer().drawTextCenter(loadingMessage, 0, loadingBaseY, getWidth(), ts);
        getBatch().end();
    }

    /**
     * Any failure is printed and shown through showError(Throwable), and the current screen stays.
     */
    private void loadGame(String slot) {
        try {
            ZetStore store = files().loadGame(slot);
            context.gotoGameScreen(store, files().scriptCache.read());
        } catch (Exception e) {
            context.printException(e);
            showError(e);
        }
    }

    /**
     * The popped dialog is the same object as currentDialog, since both are the stack's top. The
     * choice between cancel and onCustomCancel is made by the presence of a custom confirm icon.
     */
    private void onDialogCancel(ZetDialog<? extends ZetScreen> currentDialog) {
        ZetDialog<? extends ZetScreen> dialog = closeCurrentDialog();
        if (dialog != null) {
            if (currentDialog.getCustomConfirmIcon() == null) {
                dialog.cancel();
            } else {
                dialog.onCustomCancel();
            }
        }
    }

    /**
     * The dialog is popped only when closingOnConfirm is set. The pop happens before the callback,
     * so a dialog that the callback opens lands on the resulting stack.
     */
    private void onDialogConfirm(ZetDialog<? extends ZetScreen> currentDialog) {
        if (currentDialog.closingOnConfirm) {
            closeCurrentDialog();
        }
        if (currentDialog.getCustomConfirmIcon() == null) {
            currentDialog.confirm();
        } else {
            currentDialog.onCustomConfirm();
        }
    }

    /**
     * Confirms for right-handed use and cancels for left-handed use; it does nothing when no
     * dialog is open.
     */
    private void onLeftDialogActionButtonPressed() {
        if (dialogs.size() > 0) {
            ZetDialog<? extends ZetScreen> currentDialog = dialogs.get(dialogs.size() - 1);
            if (leftHand) {
                onDialogCancel(currentDialog);
            } else {
                onDialogConfirm(currentDialog);
            }
        }
    }

    private void onRightDialogActionButtonPressed() {
        if (dialogs.size() > 0) {
            ZetDialog<? extends ZetScreen> currentDialog = dialogs.get(dialogs.size() - 1);
            if (leftHand) {
                onDialogConfirm(currentDialog);
            } else {
                onDialogCancel(currentDialog);
            }
        }
    }

    private void showAccount(Account account) {
        AccountDialog dialog = new AccountDialog(this);
        dialog.account = account;
        showDialog(dialog);
    }

    /**
     * Falls back to iconsSystem[1] for cancel and iconsSystem[0] for confirm, and makes both
     * buttons visible again, which undoes any earlier visibility change.
     */
    private void updateDialogActionPane(ZetDialog<? extends ZetScreen> dialog) {
        TextureRegion cancelIcon = dialog.getCustomCancelIcon();
        if (cancelIcon == null) {
            cancelIcon = assets().iconsSystem[1];
        }
        TextureRegion confirmIcon = dialog.getCustomConfirmIcon();
        if (confirmIcon == null) {
            confirmIcon = assets().iconsSystem[0];
        }
        buttonDialogLeft.setVisible(true);
        buttonDialogLeft.icon = leftHand ? cancelIcon : confirmIcon;
        buttonDialogRight.setVisible(true);
        buttonDialogRight.icon = leftHand ? confirmIcon : cancelIcon;
    }

    private void updateInputProcessor() {
        // A null processor discards all input while the banner is shown.
        Gdx.input.setInputProcessor(loading ? null : this);
    }

    @Override
    public void show() {
        updateInputProcessor();
        onHandChanged();
    }

    /**
     * Advances actors, then draws into the renderer's frame buffer after clearing it to colorBg at
     * full alpha. The loading banner is drawn last, so it covers the dialogs.
     */
    @Override
    public void render(float delta) {
        act(delta);
        renderer().beginFrameBuffer();
        Gdx.gl.glClearColor(colorBg.r, colorBg.g, colorBg.b, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        draw();
        if (loading) {
            drawLoading(delta);
        }
        renderer().endFrameBuffer();
    }

    @Override
    public void resize(int width, int height) {
        context.viewport.update(width, height);
    }

    /**
     * Pause, resume and hide do nothing here, and subclasses can override them.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

}
