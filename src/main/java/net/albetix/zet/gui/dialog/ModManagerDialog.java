/*
 * Browses, installs, uploads, deletes and bulk-updates mods in a two-tab dialog, with one tab for
 * mods in the local registry and one for mods listed by the server. Each tab has a scrollable list
 * filtered by a mod-type spinner and an Actions button that opens a shared actions dialog. Each
 * list is refreshed whenever its tab is shown or its spinner changes, and every refresh recomputes
 * each entry's installed and activated flags before sorting. Network calls show the owner screen's
 * loading indicator and report failures through its error handler. The custom confirm button sends
 * the ids and timestamps of local non-system mods to the server, then re-downloads whatever the
 * server returns on a background task.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.GuiJsonAdapter;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.concurrent.AsyncTask;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.TabbedPane;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.network.NetworkCodes;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.util.ModUtil;

public class ModManagerDialog extends ZetDialog<ZetScreen> {

    /**
     * Tab ids passed to TabbedPane; getCurrentTabID, getSelectedMod, onDelete and showActions all
     * switch on these two values.
     */
    static final int TAB_ONLINE_MODS = 1;
    static final int TAB_LOCAL_MODS = 2;

    /**
     * Orders mods newest first and breaks ties by name ascending; for example modified 200 against
     * 100 gives Long.compare = 1, negated to -1, so the 200 entry comes first.
     */
    private final Comparator<ZetModIndex> comparator = new Comparator<ZetModIndex>() {
        @Override
        public int compare(ZetModIndex first, ZetModIndex second) {
            final int timeCmp = -Long.compare(first.modified, second.modified);
            if (timeCmp == 0) {
                return first.name.compareTo(second.name);
            } else {
                return timeCmp;
            }
        }
    };

    private final TabbedPane container;

    private final StringList<ZetModIndex> listLocalMods;
    private final WrapperScrollPane spLocalMods;
    private final Spinner<ZetModType> spinnerLocalModType;
    private final TextButton buttonLocalActions;

    private final StringList<ZetModIndex> listOnlineMods;
    private final WrapperScrollPane spOnlineMods;
    private final Spinner<ZetModType> spinnerOnlineModType;
    private final TextButton buttonOnlineActions;

    /**
     * Built once in the constructor and reused for every Actions click; it is given this dialog as
     * well as the owner screen.
     */
    private final ModManagerActionsDialog dialogActions;

    public ModManagerDialog(ZetScreen owner) {
        super(owner);
        // Confirm is not meant to close the dialog, because the confirm slot runs the bulk update
        // check in onCustomConfirm rather than dismissing the dialog.
        this.backgroundVisible = false;
        this.closingOnConfirm = false;

        float width = ts * 10, height = ts * 10;
        this.container = new TabbedPane(context, width, height);
        add(container).size(container.getWidth(), container.getHeight());

        // The list's selection callbacks are left empty, so selection only matters when an action
        // reads getSelected.
        this.listLocalMods = new StringList<ZetModIndex>(context, ts, 2);
        this.listLocalMods.setListener(new StringList.SelectionListener<ZetModIndex>() {
            @Override
            public void onSelect(int index, ZetModIndex item) {

            }

            @Override
            public void onChange(int index, ZetModIndex item) {

            }
        });
        this.spLocalMods = new WrapperScrollPane(context, listLocalMods);
        // Only vertical scrolling is allowed, so long mod names do not widen the list.
        this.spLocalMods.setScrollingDisabled(true, false);
        this.spinnerLocalModType = new Spinner<ZetModType>(context);
        this.spinnerLocalModType.setItems(ZetModType.values());
        // Changing the type refilters the registry, and update() re-applies confirm-button
        // visibility for the current tab.
        this.spinnerLocalModType.setListener(new Spinner.Listener<ZetModType>() {
            @Override
            public void onValueChanged(ZetModType item) {
                updateLocalModList();
                update();
            }
        });
        this.buttonLocalActions = new TextButton(Lang.getText("L_ACTIONS"), skin());
        this.buttonLocalActions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showActions();
            }
        });

        this.listOnlineMods = new StringList<ZetModIndex>(context, ts, 2);
        this.listOnlineMods.setListener(new StringList.SelectionListener<ZetModIndex>() {
            @Override
            public void onSelect(int index, ZetModIndex item) {

            }

            @Override
            public void onChange(int index, ZetModIndex item) {

            }
        });
        this.spOnlineMods = new WrapperScrollPane(context, listOnlineMods);
        this.spOnlineMods.setScrollingDisabled(true, false);
        this.spinnerOnlineModType = new Spinner<ZetModType>(context);
        this.spinnerOnlineModType.setItems(ZetModType.values());
        // Unlike the local spinner, this one starts a new server request each time the type
        // changes.
        this.spinnerOnlineModType.setListener(new Spinner.Listener<ZetModType>() {
            @Override
            public void onValueChanged(ZetModType item) {
                updateOnlineModList();
                update();
            }
        });
        this.buttonOnlineActions = new TextButton(Lang.getText("L_ACTIONS"), skin());
        this.buttonOnlineActions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showActions();
            }
        });

        this.container.addTab(new LocalModTab());
        this.container.addTab(new OnlineModTab());

        this.dialogActions = new ModManagerActionsDialog(owner, this);
    }

    /**
     * If modRegisterCheck with an empty id and this code passes, the bulk update runs at once.
     * Otherwise the online tab opens, preset to CAMPAIGN for a level of zero or more and to
     * SKIRMISH for a negative level.
     */
    public void attemptUpdate(String code, int level) {
        if (context.registry.modRegisterCheck("", code)) {
            onCustomConfirm();
        } else {
            if (level >= 0) {
                spinnerOnlineModType.setSelectedIndex(ZetModType.CAMPAIGN.ordinal());
            } else {
                spinnerOnlineModType.setSelectedIndex(ZetModType.SKIRMISH.ordinal());
            }
            container.select(TAB_ONLINE_MODS);
        }
    }

    int getCurrentTabID() {
        return container.getCurrentTab().getID();
    }

    /**
     * Returns null when the current tab matches neither id or nothing is selected in that tab's
     * list.
     */
    ZetModIndex getSelectedMod() {
        switch (getCurrentTabID()) {
            case TAB_LOCAL_MODS:
                return listLocalMods.getSelected();
            case TAB_ONLINE_MODS:
                return listOnlineMods.getSelected();
        }
        return null;
    }

    /**
     * Toggles the selected local mod as the active translation. If it is already active, the
     * setting is replaced with an empty string; otherwise it becomes this id. Preferences are
     * saved before context.reload so the reload reads the new value.
     */
    void onActivate() {
        ZetModIndex index = listLocalMods.getSelected();
        if (index != null) {
            if (preferences().isActiveTranslation(index.id)) {
                preferences().setActiveTranslation("");
            } else {
                preferences().setActiveTranslation(index.id);
            }
            preferences().save();
            context.reload();
        }
    }

    void onDelete() {
        switch (getCurrentTabID()) {
            case TAB_LOCAL_MODS:
                onDeleteLocalMod();
                break;
            case TAB_ONLINE_MODS:
                onDeleteOnlineMod();
        }
    }

    /**
     * Fetches the selected online mod's files by id. The loading indicator is stopped on both
     * paths before either the files, read from key "f1", or the error code are handled.
     */
    void onDownload() {
        final ZetModIndex index = listOnlineMods.getSelected();
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiModGet(index.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                FileHolder[] files = result.getObject("f1", FileHolder[].class);
                finishModDownload(index, files);
            }

            @Override
            public void onFail(int code) {
                owner.stopLoading();
                owner.onNetworkError(code, new AppendableMap());
            }
        });
    }

    /**
     * Runs only when the selected local mod belongs to the current user (same uid as preferences).
     * A failure reading the workspace leaves files null, so no request is sent.
     */
    void onUpload() {
        final ZetModIndex index = listLocalMods.getSelected();
        if (index != null && Objects.equals(index.uid, preferences().getUID())) {
            FileHolder[] files = null;
            try {
                files = ModUtil.readWorkspaceModFiles(files().getWorkspaceDir(index.code).file(), new GuiJsonAdapter());
            } catch (Exception e) {
                context.printException(e);
                owner.showError(e);
            }
            if (files != null) {
                owner.startLoading(Lang.getText("L_CONNECTING"));
                network().apiModAdd(index.type, index.name, index.id, index.code, files).make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        ZetModIndex remote = result.getObject("i1", ZetModIndex.class);
                        String id = index.id;
                        // The server may assign a new id, so the old id is kept and passed to
                        // modUpdate, letting the registry re-key the entry. The date is cleared.
                        index.id = remote.id;
                        index.uid = remote.uid;
                        index.username = remote.username;
                        index.modified = remote.modified;
                        index.date = null;
                        registry().modUpdate(id, index);
                        finishModUpload(index);
                    }

                    @Override
                    public void onFail(int code) {
                        owner.stopLoading();
                        // For INFO_UPDATED the current dialog is closed first, and the code is
                        // still reported through onNetworkError together with the mod name.
                        if (code == NetworkCodes.INFO_UPDATED) {
                            owner.closeCurrentDialog();
                        }
                        owner.onNetworkError(code, new AppendableMap().append("name", index.name));
                    }
                });
            }
        }
    }

    void onViewUser() {
        ZetModIndex mod = null;
        switch (getCurrentTabID()) {
            case TAB_LOCAL_MODS:
                mod = listLocalMods.getSelected();
                break;
            case TAB_ONLINE_MODS:
                mod = listOnlineMods.getSelected();
                break;
        }
        if (mod != null) {
            owner.showAccount(mod.uid);
        }
    }

    /**
     * Runs on an AsyncTask: each outdated mod is fetched with a blocking execute() call, and the
     * registry write happens under zet().LOCK. The count of updated mods reaches the notification
     * text. Loading was started by onCustomConfirm and is stopped only here, on either path.
     */
    private void batchUpdate(final ZetModIndex[] outdated) {
        new AsyncTask<Integer>(context) {
            @Override
            public Integer execute() throws Exception {
                int success = 0;
                for (ZetModIndex old : outdated) {
                    FileHolder[] files = network().apiModGet(old.id).execute().getObject("f1", FileHolder[].class);
                    synchronized (zet().LOCK) {
                        registry().modUpdate(old, files);
                        success++;
                    }
                }
                return success;
            }
        }.make(new ResultHandler<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                owner.stopLoading();
                updateLocalModList();
                update();
                owner.showNotification(false, Lang.getText("M_INFO_MOD_UPDATED", result));
            }

            @Override
            public void onFail(int code) {
                owner.stopLoading();
                owner.onNetworkError(code, new AppendableMap());
            }
        });
    }

    private void finishModDownload(final ZetModIndex index, FileHolder[] files) {
        // the user's own mods go back into the workspace, others into the download directory
        boolean copy = Objects.equals(index.uid, preferences().getUID());
        // When copy is true the archive goes into the workspace root, otherwise into the
        // DIR_DOWNLOAD user directory. The same files are then extracted into DIR_RUNTIME.
        FileHandle parent = copy ? files().getWorkspaceDir() : files().getUserDir(GuiGlobalConst.DIR_DOWNLOAD);
        try {
            ModUtil.archive(index, files, parent.file(), new GuiJsonAdapter(), copy);
            ModUtil.extract(index, files, files().getUserDir(GuiGlobalConst.DIR_RUNTIME).file());
            registry().modRegister(Collections.singleton(index));
            // Translation mods skip Lang.initializeMod; every other type loads its texts right
            // after registration.
            if (index.type != ZetModType.TRANSLATION) {
                Lang.initializeMod(index, context, new ObjectMap<>());
            }
            updateModStatus(index);
            owner.closeCurrentDialog();
            owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
        } catch (Exception e) {
            context.printException(e);
            owner.showError(e);
        }
    }

    /**
     * The active-translation preference is set to the possibly new id before updateModStatus,
     * because updateModStatus recomputes activated from preferences. In the other order, an
     * activated translation whose id changed would read as inactive.
     */
    private void finishModUpload(final ZetModIndex index) {
        try {
            if (index.activated && index.type == ZetModType.TRANSLATION) {
                preferences().setActiveTranslation(index.id);
            }
            updateModStatus(index);
            // Writes the updated index, with the server's id, uid and timestamps, back into the
            // workspace.
            ModUtil.updateWorkspaceIndex(index, files().getWorkspaceDir().file(), new GuiJsonAdapter());
            owner.closeCurrentDialog();
            owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
        } catch (IOException e) {
            // An IO failure is shown, and the dialog stays open.
            e.printStackTrace();
            owner.showError(e);
        }
    }

    private void onDeleteLocalMod() {
        final ZetModIndex index = listLocalMods.getSelected();
        if (index != null) {
            owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", index.name))
                    .setConfirmAction(new Callback() {
                        @Override
                        public void call() {
                            onDeleteLocalModConfirm(index);
                        }
                    });
        }
    }

    /**
     * Closes the confirm prompt first. The user's own mods are deleted from the workspace with the
     * flag true, and other mods from the download directory with the flag false. The registry
     * entry is removed and the list refreshed only if the file deletion reported success.
     */
    private void onDeleteLocalModConfirm(ZetModIndex index) {
        owner.closeCurrentDialog();
        boolean deleted;
        if (Objects.equals(index.uid, preferences().getUID())) {
            deleted = ModUtil.delete(index, files().getWorkspaceDir().file(), true);
        } else {
            deleted = ModUtil.delete(index, files().getUserDir(GuiGlobalConst.DIR_DOWNLOAD).file(), false);
        }
        if (deleted) {
            registry().modDelete(index, false);
            updateLocalModList();
            update();
        } else {
            owner.showNotification(false, Lang.getText("M_INFO_OPERATION_FAIL"));
        }
    }

    private void onDeleteOnlineMod() {
        final ZetModIndex index = listOnlineMods.getSelected();
        if (index != null) {
            owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", index.name))
                    .setConfirmAction(new Callback() {
                        @Override
                        public void call() {
                            onDeleteOnlineModConfirm(index);
                        }
                    });
        }
    }

    /**
     * On success the current dialog is closed and the online list is fetched again, which starts a
     * new loading cycle.
     */
    private void onDeleteOnlineModConfirm(ZetModIndex index) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiModDelete(index.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.closeCurrentDialog();
                updateOnlineModList();
                update();
            }

            @Override
            public void onFail(int code) {
                owner.stopLoading();
                owner.onNetworkError(code, new AppendableMap());
            }
        });
    }

    /**
     * Local system mods never open the actions dialog; any selected online mod does.
     */
    private void showActions() {
        switch (getCurrentTabID()) {
            case TAB_LOCAL_MODS:
                ZetModIndex local = listLocalMods.getSelected();
                if (local != null && !local.system) {
                    owner.showDialog(dialogActions);
                }
                break;
            case TAB_ONLINE_MODS:
                ZetModIndex online = listOnlineMods.getSelected();
                if (online != null) {
                    owner.showDialog(dialogActions);
                }
                break;
        }
    }

    /**
     * Only mods whose type equals the spinner's selection are kept. Their status is refreshed
     * before sorting, and the list widget gets the new array.
     */
    private void updateLocalModList() {
        Array<ZetModIndex> filteredList = new Array<ZetModIndex>();
        ZetModType type = spinnerLocalModType.getSelectedItem();

        for (ZetModIndex index : registry().modList()) {
            if (index.type == type) {
                filteredList.add(index);
            }
        }
        updateModStatus(filteredList);
        filteredList.sort(comparator);

        listLocalMods.setItems(filteredList);
    }

    /**
     * installed comes from modRegisterCheck on id and code; activated is always true for
     * non-translation mods, and for translations it is true only when preferences name this id as
     * active.
     */
    private void updateModStatus(ZetModIndex mod) {
        mod.installed = registry().modRegisterCheck(mod.id, mod.code);
        if (mod.type == ZetModType.TRANSLATION) {
            mod.activated = preferences().isActiveTranslation(mod.id);
        } else {
            mod.activated = true;
        }
    }

    private void updateModStatus(Array<ZetModIndex> list) {
        for (ZetModIndex index : list) {
            updateModStatus(index);
        }
    }

    /**
     * Mods arrive under key "m3" and get the same status refresh and ordering as local ones. On
     * failure the list is emptied so stale results from another type are not shown.
     */
    private void updateOnlineModList() {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiModList(spinnerOnlineModType.getSelectedItem())
                .make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        ZetModIndex[] mods = result.getObject("m3", ZetModIndex[].class);
                        Array<ZetModIndex> list = new Array<ZetModIndex>(mods);
                        updateModStatus(list);
                        list.sort(comparator);
                        listOnlineMods.setItems(list);
                    }

                    @Override
                    public void onFail(int code) {
                        owner.stopLoading();
                        listOnlineMods.setItems(new Array<ZetModIndex>());
                        owner.onNetworkError(code, new AppendableMap());
                    }
                });
    }

    /**
     * Every time the dialog opens it starts on the local tab, which triggers that tab's refresh.
     */
    @Override
    protected void show() {
        container.select(TAB_LOCAL_MODS);
    }

    @Override
    protected void update() {
        // The confirm button, which carries the update icon, is shown only on the local tab.
        owner.setDialogConfirmButtonVisible(getCurrentTabID() == TAB_LOCAL_MODS);
    }

    @Override
    protected void cancel() {

    }

    @Override
    protected void confirm() {

    }

    @Override
    protected TextureRegion getCustomConfirmIcon() {
        return assets().iconsCustom[6];
    }

    /**
     * Builds parallel arrays in which id[i] and modified[i] describe the same non-system mod. For
     * example, two user mods give arrays of length two, and system mods are skipped entirely.
     */
    @Override
    protected void onCustomConfirm() {
        Array<String> _id = new Array<String>();
        for (ZetModIndex index : registry().modList()) {
            if (!index.system) {
                _id.add(index.id);
            }
        }
        String[] id = new String[_id.size];
        long[] modified = new long[_id.size];
        for (int i = 0; i < _id.size; i++) {
            id[i] = _id.get(i);
            modified[i] = registry().modGet(id[i]).modified;
        }
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiModUpdate(id, modified).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                // Loading is not stopped on success; batchUpdate keeps it running until the
                // downloads finish.
                ZetModIndex[] request = result.getObject("i1", ZetModIndex[].class);
                batchUpdate(request);
            }

            @Override
            public void onFail(int code) {
                owner.stopLoading();
                owner.onNetworkError(code, new AppendableMap());
            }
        });
    }

    /**
     * Lays out the local list above a bottom row holding the type spinner and the Actions button.
     */
    private class LocalModTab extends TabbedPane.Tab {

        private final Table bottomPane;

        LocalModTab() {
            super(TAB_LOCAL_MODS, Lang.getText("L_LOCAL_MODS"));
            bottomPane = new Table(skin());
        }

        @Override
        public void layout(float width, float height) {
            pad(ts / 4);
            // The width subtracts the ts/4 padding on both sides; the height leaves room for the
            // bottom row and the padding.
            float w = width - ts / 2, h = height - ts * 21 / 24 - ts / 4 * 3;
            add(spLocalMods).size(w, h).row();
            // The bottom row is cleared before its cells are re-added, so each layout pass
            // rebuilds it instead of appending duplicate cells.
            bottomPane.clear();
            bottomPane.add(spinnerLocalModType).width(ts * 6);
            bottomPane.add(buttonLocalActions).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            add(bottomPane).size(w, ts / 3 * 2).padTop(ts / 4);
        }

        /**
         * Switching to this tab refilters the registry and resets the confirm button to visible.
         */
        @Override
        public void show() {
            updateLocalModList();
            update();
        }
    }

    /**
     * Mirrors LocalModTab for the server list; its show triggers a network fetch instead of a
     * registry scan.
     */
    private class OnlineModTab extends TabbedPane.Tab {

        private final Table bottonPane;

        OnlineModTab() {
            super(TAB_ONLINE_MODS, Lang.getText("L_ONLINE_MODS"));
            this.bottonPane = new Table(skin());
        }

        @Override
        public void layout(float width, float height) {
            pad(ts / 4);
            float w = width - ts / 2, h = height - ts * 21 / 24 - ts / 4 * 3;
            add(spOnlineMods).size(w, h).row();
            bottonPane.clear();
            bottonPane.add(spinnerOnlineModType).width(ts * 6);
            bottonPane.add(buttonOnlineActions).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            add(bottonPane).size(w, ts / 3 * 2).padTop(ts / 4);
        }

        @Override
        public void show() {
            updateOnlineModList();
            update();
        }
    }

}
