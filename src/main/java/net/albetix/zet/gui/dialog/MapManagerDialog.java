/*
 * Lets the player browse maps saved on the device and maps listed by the server, and pick one for
 * a caller. Two tabs share one actions dialog and one search dialog; those get this dialog and use
 * its package-private getters and on* methods, which switch on the current tab. Online results
 * come one page at a time through jump, driven by the shared filter and page, while cache holds
 * full map prototypes already fetched for preview. Confirming hands a MapSelection to receiver
 * once and then clears it; with no receiver the dialog only manages maps and the confirm button
 * stays hidden.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import javax.crypto.CipherOutputStream;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.AppendableMap;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.util.CompatibleMapReader;
import net.albetix.zet.gui.util.Receiver;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.gui.util.preset.LocalMapType;
import net.albetix.zet.gui.widget.CircleButton;
import net.albetix.zet.gui.widget.Spinner;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.TabbedPane;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.network.MapFilter;
import net.albetix.zet.shared.network.MapSelection;
import net.albetix.zet.shared.network.MapSnapshot;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.util.IOUtil;
import net.albetix.zet.shared.util.MapUtil;

public class MapManagerDialog extends ZetDialog<ZetScreen> {

    /**
     * Tab IDs passed to the tab constructors and compared against getCurrentTabID in every switch
     * below.
     */
    static final int TAB_ONLINE_MAPS = 1;
    static final int TAB_LOCAL_MAPS = 2;

    /**
     * Set before the dialog is shown to make it a map picker. It is cleared after one delivery or
     * on cancel, so it must be set again before each use.
     */
    public Receiver<MapSelection> receiver;

    /**
     * Full map prototypes keyed by snapshot id, filled by online preview so a later selection of
     * the same map skips a second download. Emptied by onSearch and after every page load.
     */
    private final ObjectMap<String, ZetMapPrototype> cache = new ObjectMap<>();

    /**
     * Zero-based index of the online page now on screen; the label shows page + 1. Only a request
     * that returns at least one map moves it.
     */
    private int page = 0;
    /**
     * Sent with every list request; when its favorite flag is set, onFavorite re-runs the search
     * instead of patching the row.
     */
    final MapFilter filter;

    private final TabbedPane container;

    private final StringList<FileHandle> listLocalMaps;
    private final WrapperScrollPane spLocalMaps;
    private final Spinner<LocalMapType> spinnerLocalMapType;
    private final TextButton buttonLocalActions;

    private final StringList<MapSnapshot> listOnlineMaps;
    private final WrapperScrollPane spOnlineMaps;
    private final TextButton buttonSearch;
    private final Label labelPage;
    private final CircleButton buttonPreviousPage;
    private final CircleButton buttonNextPage;
    private final TextButton buttonOnlineActions;

    private final MapManagerSearchDialog dialogSearch;
    private final MapManagerActionsDialog dialogActions;

    public MapManagerDialog(ZetScreen screen) {
        super(screen);
        backgroundVisible = false;
        // The dialog stays open on confirm; each selection path closes it itself once a map has
        // been delivered, so a failed read or download leaves it open.
        closingOnConfirm = false;
        filter = new MapFilter();
        container = new TabbedPane(context, ts * 10, ts * 10);
        add(container).size(container.getWidth(), container.getHeight());
        listLocalMaps = new StringList<>(context, ts);
        listLocalMaps.setListener(new StringList.SelectionListener<FileHandle>() {
            @Override
            public void onSelect(int i, FileHandle value) {
            }

            @Override
            public void onChange(int i, FileHandle value) {
            }
        });
        spLocalMaps = new WrapperScrollPane(context, listLocalMaps);
        // Only vertical scrolling is left on, so long lists scroll down rather than sideways.
        spLocalMaps.setScrollingDisabled(true, false);

        spinnerLocalMapType = new Spinner<>(context);
        spinnerLocalMapType.setListener(new Spinner.Listener<LocalMapType>() {
            // A new map type means a new file list, so the confirm button's visibility is
            // rechecked against the new selection.
            @Override
            public void onValueChanged(LocalMapType value) {
                updateLocalMapList();
                update();
            }
        });

        buttonLocalActions = new TextButton(Lang.getText("L_ACTIONS"), skin());
        buttonLocalActions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showActions();
            }
        });

        listOnlineMaps = new StringList<>(context, ts, 2);
        listOnlineMaps.setListener(new StringList.SelectionListener<MapSnapshot>() {
            @Override
            public void onSelect(int i, MapSnapshot value) {
            }

            @Override
            public void onChange(int i, MapSnapshot value) {
            }
        });
        spOnlineMaps = new WrapperScrollPane(context, listOnlineMaps);
        spOnlineMaps.setScrollingDisabled(true, false);
        buttonSearch = new TextButton(Lang.getText("L_SEARCH"), getSkin());
        buttonSearch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.showDialog(dialogSearch);
            }
        });
        labelPage = new Label("", getSkin());
        labelPage.setAlignment(Align.center);
        buttonPreviousPage = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[0]);
        buttonPreviousPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The page field itself only changes if the server returns maps for page - 1.
                jump(page - 1);
            }
        });
        buttonNextPage = new CircleButton(context, CircleButton.Type.SMALL, assets().arrows[1]);
        buttonNextPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Asking past the last page returns no maps, which shows a notice and keeps the
                // current page and list.
                jump(page + 1);
            }
        });
        buttonOnlineActions = new TextButton(Lang.getText("L_ACTIONS"), skin());
        buttonOnlineActions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showActions();
            }
        });

        container.addTab(new LocalMapTab());
        container.addTab(new OnlineMapTab());

        this.dialogSearch = new MapManagerSearchDialog(screen, this);
        this.dialogActions = new MapManagerActionsDialog(screen, this);
    }

    int getCurrentTabID() {
        return container.getCurrentTab().getID();
    }

    LocalMapType getSelectedLocalMapType() {
        return spinnerLocalMapType.getSelectedItem();
    }

    MapSnapshot getSelectedOnlineMap() {
        return listOnlineMaps.getSelected();
    }

    /**
     * Called from the actions dialog; in the default branch only the current dialog is closed and
     * nothing is deleted.
     */
    void onDelete() {
        switch (getCurrentTabID()) {
            default:
                owner.closeCurrentDialog();
                return;
            case TAB_ONLINE_MAPS:
                onDeleteOnlineMap(listOnlineMaps.getSelected());
                return;
            case TAB_LOCAL_MAPS:
                onDeleteLocalMap(listLocalMaps.getSelected());
        }
    }

    /**
     * Saves the selected online map into the download directory under a name built from its teams,
     * author and title. An existing file needs confirmation before being replaced; nothing happens
     * without a selection.
     */
    void onDownload() {
        final MapSnapshot snapshot = listOnlineMaps.getSelected();
        if (snapshot != null) {
            final FileHandle file = files().getUserFile(GuiGlobalConst.DIR_DOWNLOAD + getOnlineMapFilename(snapshot));
            if (file.exists() && !file.isDirectory()) {
                owner.showConfirm(Lang.getText("M_CONFIRM_OVERWRITE", file.name())).setConfirmAction(new Callback() {
                    @Override
                    public void call() {
                        onDownload(snapshot.id, file);
                    }
                });
            } else {
                onDownload(snapshot.id, file);
            }
        }
    }

    /**
     * Fetches the full map by id and writes it over the file, with write(false) truncating rather
     * than appending. Write errors go to showError; request failures go to onNetworkError.
     */
    void onDownload(String id, final FileHandle file) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiMapGet(id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                ZetMapPrototype prototype = result.getObject("m", ZetMapPrototype.class);
                try {
                    MapUtil.write(file.write(false), prototype);
                    owner.showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
                } catch (Exception e) {
                    context.printException(e);
                    owner.showError(e);
                }
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Asks the server to flip the favorite flag. On success, with favorites-only filtering the map
     * may no longer belong in the list, so the search restarts at page 0, and loading is stopped
     * by that search's handler. Otherwise the row is patched locally: favorites 5 with favorite
     * false becomes 6 with favorite true.
     */
    void onFavorite() {
        final MapSnapshot snapshot = listOnlineMaps.getSelected();
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiMapFavorite(snapshot.id, !snapshot.favorite).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                if (filter.favorite) {
                    onSearch();
                } else {
                    owner.stopLoading();
                    if (snapshot.favorite) {
                        snapshot.favorites--;
                        snapshot.favorite = false;
                    } else {
                        snapshot.favorites++;
                        snapshot.favorite = true;
                    }
                    snapshot.str = null;
                }
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Tabs other than the two known IDs do nothing here.
     */
    void onPreview() {
        switch (getCurrentTabID()) {
            case TAB_ONLINE_MAPS:
                onPreviewOnlineMap(listOnlineMaps.getSelected());
                return;
            case TAB_LOCAL_MAPS:
                onPreviewLocalMap(listLocalMaps.getSelected());
        }
    }

    /**
     * The local recommended flag flips only after the server accepts the change, so a failed
     * request leaves the row as it was.
     */
    void onRecommend() {
        final MapSnapshot snapshot = listOnlineMaps.getSelected();
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiMapRecommend(snapshot.id, !snapshot.recommended).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                snapshot.recommended = !snapshot.recommended;
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Clearing the list first means that if page 0 comes back empty, updatePage sees zero items
     * and disables the next button.
     */
    void onSearch() {
        listOnlineMaps.clearItems();
        cache.clear();
        page = 0;
        jump(page);
    }

    /**
     * Uploads the selected local file under its name without extension. The file is parsed before
     * any request, so an unreadable map only shows a notice and never reaches the server.
     */
    void onUpload() {
        final FileHandle file = listLocalMaps.getSelected();
        if (file != null) {
            String name = file.nameWithoutExtension();
            // strip the "(N)" team count prefix from the file name
            String pattern = "^\\(\\d\\).*$";
            // The pattern allows exactly one digit: "(4) Hill" becomes "Hill", while "(12) Hill"
            // keeps its prefix.
            if (name.matches(pattern)) {
                name = name.substring(3).trim();
            }
            try {
                ZetMapPrototype prototype = CompatibleMapReader.read(file);
                owner.startLoading(Lang.getText("L_CONNECTING"));
                network().apiMapAdd(prototype, name).make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        // Both outcomes close the current dialog before reporting; a failure also
                        // passes the file name to the error handler.
                        owner.closeCurrentDialog();
                        owner.showNotification(false, Lang.getText("M_INFO_UPLOADED", file.name()));
                    }

                    @Override
                    public void onFail(int errorCode) {
                        owner.stopLoading();
                        owner.closeCurrentDialog();
                        owner.onNetworkError(errorCode, new AppendableMap().append("name", file.name()));
                    }
                });
            } catch (Exception e) {
                owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
            }
        }
    }

    void onViewUser() {
        MapSnapshot snapshot = listOnlineMaps.getSelected();
        owner.showAccount(snapshot.uid);
    }

    /**
     * teams 2, username "zed" and map name "Hill/Top" give "(2) zed - Hill_Top.aem", the same
     * "(N)" prefix that onUpload strips.
     */
    private String getOnlineMapFilename(MapSnapshot map) {
        return "(" + map.teams + ") " + toFileNameComponent(map.username) + " - " + toFileNameComponent(map.mapName) + ".aem";
    }

    /**
     * Replaces '/', '\' and NUL with '_' so a value cannot add path segments; String.valueOf turns
     * null into "null".
     */
    private static String toFileNameComponent(Object value) {
        return String.valueOf(value).replaceAll("[/\\\\\\x00]", "_");
    }

    /**
     * Requests one page for the current filter. The parameter shadows the field, which is only
     * assigned when the result holds maps. Both outcomes refresh the page controls and the confirm
     * button. The cache is emptied once the new page is in place.
     */
    private void jump(final int page) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiMapList(filter, page).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                MapSnapshot[] array = result.getObject("s2", MapSnapshot[].class);
                Array<MapSnapshot> maps = new Array<>(array);
                if (maps.size > 0) {
                    MapManagerDialog.this.page = page;
                    updateOnlineMapList(maps);
                } else {
                    // An empty page leaves the previous list, and with it the previous selection,
                    // on screen.
                    owner.showNotification(false, Lang.getText("M_INFO_NO_MAPS"));
                }
                updatePage();
                update();
                cache.clear();
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                updatePage();
                update();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * After confirmation the file is deleted, the list is read from disk again so the removed
     * entry disappears, and the current dialog is closed.
     */
    private void onDeleteLocalMap(final FileHandle file) {
        if (file != null) {
            owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", file.name())).setConfirmAction(new Callback() {
                @Override
                public void call() {
                    file.delete();
                    updateLocalMapList();
                    owner.closeCurrentDialog();
                }
            });
        }
    }

    private void onDeleteOnlineMap(final MapSnapshot snapshot) {
        if (snapshot != null) {
            owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", snapshot.mapName)).setConfirmAction(new Callback() {
                @Override
                public void call() {
                    onDeleteOnlineMapConfirm(snapshot);
                }
            });
        }
    }

    /**
     * A successful delete closes the current dialog and restarts the search at page 0, so the
     * removed map drops out of the list.
     */
    private void onDeleteOnlineMapConfirm(MapSnapshot map) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiMapDelete(map.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                owner.closeCurrentDialog();
                onSearch();
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * Only ZetSharedException from parsing becomes the broken-file notice; other exceptions are
     * not caught here.
     */
    private void onPreviewLocalMap(FileHandle handle) {
        try {
            ZetMapPrototype prototype = CompatibleMapReader.read(handle);
            owner.showMapPreview(prototype, handle.name());
        } catch (ZetSharedException e) {
            owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
        }
    }

    /**
     * Downloads the map, keeps its prototype in cache, then verifies it and builds a ZetMap for
     * the preview. The prototype is cached before verification, so it stays there even when the
     * preview fails. Any exception from verification or building becomes the broken-file notice.
     */
    private void onPreviewOnlineMap(final MapSnapshot snapshot) {
        owner.startLoading(Lang.getText("L_CONNECTING"));
        network().apiMapGet(snapshot.id).make(new ResultHandler<Packet>() {
            @Override
            public void onSuccess(Packet result) {
                owner.stopLoading();
                ZetMapPrototype prototype = result.getObject("m", ZetMapPrototype.class);
                cache.put(snapshot.id, prototype);
                try {
                    zet().system.dataVerifier.verifyMapPrototype(prototype);
                    ZetMap map = zet().system.createMap(prototype);
                    owner.showMapPreview(map, snapshot.mapName);
                } catch (Exception e) {
                    context.printException(e);
                    owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
                }
            }

            @Override
            public void onFail(int errorCode) {
                owner.stopLoading();
                owner.onNetworkError(errorCode, new AppendableMap());
            }
        });
    }

    /**
     * SYSTEM maps are passed by file name only; MINE and DOWNLOADED files are parsed here and
     * passed as a prototype of type USER. The dialog is closed before receive is called in both
     * cases.
     */
    private void onSelectLocalMap() {
        MapSelection selection = new MapSelection();
        FileHandle handle = listLocalMaps.getSelected();
        LocalMapType type = getSelectedLocalMapType();
        switch (type) {
            case SYSTEM:
                owner.closeCurrentDialog();
                selection.type = MapSelection.Type.SYSTEM;
                selection.value = handle.name();
                receiver.receive(selection);
                break;
            case MINE:
            case DOWNLOADED:
                try {
                    ZetMapPrototype prototype = CompatibleMapReader.read(handle);
                    owner.closeCurrentDialog();
                    selection.type = MapSelection.Type.USER;
                    selection.prototype = prototype;
                    receiver.receive(selection);
                } catch (ZetSharedException e) {
                    owner.showNotification(false, Lang.getText("M_INFO_BROKEN_MAP_FILE"));
                    // Nothing was delivered, so the receiver waits for another map.
                    return;
                }
                break;
            default:
                // A type outside the three handled ones empties the list and still clears the
                // receiver below.
                listLocalMaps.clearItems();

        }
        // The receiver is cleared on every other path through the switch, so each receiver gets
        // at most one selection.
        receiver = null;
    }

    /**
     * Looks for the map in three places: an encrypted file on disk named from its id and modified
     * value, then cache, then the server. With id "abc" and modified 17 the file is "abc-17", so a
     * map changed on the server gets a new name and is fetched again.
     */
    private void onSelectOnlineMap() {
        final MapSnapshot snapshot = listOnlineMaps.getSelected();

        final FileHandle file = files().getCacheFile(toFileNameComponent(snapshot.id + "-" + snapshot.modified), true);
        if (file.exists() && !file.isDirectory()) {
            onSelectOnlineMapFinish(file.name());
        } else {
            final ZetMapPrototype cachedMap = cache.get(snapshot.id);
            if (cache.get(snapshot.id) == null) {
                owner.startLoading(Lang.getText("L_CONNECTING"));
                network().apiMapGet(snapshot.id).make(new ResultHandler<Packet>() {
                    @Override
                    public void onSuccess(Packet result) {
                        owner.stopLoading();
                        ZetMapPrototype prototype = result.getObject("m", ZetMapPrototype.class);
                        onSelectOnlineMapCache(prototype, file);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        owner.stopLoading();
                        owner.onNetworkError(errorCode, new AppendableMap());
                    }
                });
            } else {
                onSelectOnlineMapCache(cachedMap, file);
            }
        }
    }

    /**
     * Writes the prototype through an encrypted stream into the cache file, then selects it by
     * that file's name. The stream is closed in finally even if serialization throws. On failure
     * the error is shown and the receiver is not called.
     */
    private void onSelectOnlineMapCache(ZetMapPrototype map, FileHandle file) {
        try {
            CipherOutputStream cipherOutputStream = EncryptedIO.getOutputStream(EncKey.get(), file.write(false));
            try {
                ZetVes.INSTANCE.toStream(cipherOutputStream, map);
            } finally {
                IOUtil.close(cipherOutputStream);
            }
            onSelectOnlineMapFinish(file.name());
        } catch (Exception e) {
            context.printException(e);
            owner.showError(e);
        }
    }

    /**
     * Delivers a selection of type ID carrying the cache file name. The confirm button that leads
     * here is only visible while receiver is set.
     */
    private void onSelectOnlineMapFinish(String name) {
        owner.closeCurrentDialog();
        MapSelection selection = new MapSelection();
        selection.type = MapSelection.Type.ID;
        selection.value = name;
        receiver.receive(selection);
        this.receiver = null;
    }

    /**
     * The actions dialog opens only when the current tab has a selected entry.
     */
    private void showActions() {
        switch (getCurrentTabID()) {
            default:
                return;
            case TAB_ONLINE_MAPS:
                if (listOnlineMaps.getSelected() != null) {
                    owner.showDialog(dialogActions);
                }
                return;
            case TAB_LOCAL_MAPS:
                if (listLocalMaps.getSelected() != null) {
                    owner.showDialog(dialogActions);
                }
        }
    }

    /**
     * Each map type has its own file listing; a type without one leaves the list empty.
     */
    private void updateLocalMapList() {
        LocalMapType type = getSelectedLocalMapType();
        switch (type) {
            case SYSTEM:
                listLocalMaps.setItems(context.files.listSystemMapFiles());
                break;
            case MINE:
                listLocalMaps.setItems(context.files.listLocalMapFiles());
                break;
            case DOWNLOADED:
                listLocalMaps.setItems(context.files.listDownloadedMapFiles());
                break;
            default:
                listLocalMaps.clearItems();
        }
    }

    private void updateOnlineMapList(Array<MapSnapshot> snapshots) {
        listOnlineMaps.setItems(snapshots);
        // A new page of results starts scrolled to the top.
        spOnlineMaps.setScrollPercentY(0f);
    }

    private void updatePage() {
        labelPage.setText(Integer.toString(page + 1));
        buttonPreviousPage.setEnabled(page > 0);
        // A full page is treated as 20 entries: 20 or more items keep next enabled, 13 disable it.
        buttonNextPage.setEnabled(listOnlineMaps.getItems().size >= 20);
    }

    @Override
    protected void cancel() {
        // Dropping the receiver means a cancelled pick delivers nothing.
        receiver = null;
    }

    @Override
    protected void confirm() {
        switch (getCurrentTabID()) {
            case TAB_ONLINE_MAPS:
                onSelectOnlineMap();
                return;
            case TAB_LOCAL_MAPS:
                onSelectLocalMap();
        }
    }

    @Override
    protected void show() {
        if (receiver == null) {
            spinnerLocalMapType.setItems(new LocalMapType[]{LocalMapType.MINE, LocalMapType.DOWNLOADED});
        } else {
            spinnerLocalMapType.setItems(LocalMapType.values());
        }
        container.select(TAB_LOCAL_MAPS);
    }

    @Override
    protected void update() {
        // The confirm button shows only when there is a receiver and the current tab has a
        // selection.
        switch (getCurrentTabID()) {
            case TAB_ONLINE_MAPS:
                owner.setDialogConfirmButtonVisible(receiver != null && listOnlineMaps.getSelected() != null);
                return;
            case TAB_LOCAL_MAPS:
                owner.setDialogConfirmButtonVisible(receiver != null && listLocalMaps.getSelected() != null);
        }
    }

    /**
     * Builds its bottom row once, since its buttons are fields of the dialog, and only places it
     * in layout.
     */
    private class OnlineMapTab extends TabbedPane.Tab {

        private final Table bottomPane = new Table(skin()).top();

        OnlineMapTab() {
            super(TAB_ONLINE_MAPS, Lang.getText("L_ONLINE_MAPS"));
            bottomPane.add(buttonSearch).size(ts * 3, ts / 3 * 2);
            bottomPane.add(buttonPreviousPage).size(ts * 20 / 24f, ts * 21 / 24f).padLeft(ts / 4f);
            bottomPane.add(labelPage).width(ts * 3 - ts * 40 / 24f);
            bottomPane.add(buttonNextPage).size(ts * 20 / 24f, ts * 21 / 24f).padRight(ts / 4f);
            bottomPane.add(buttonOnlineActions).size(ts * 3, ts / 3 * 2);
            bottomPane.pack();
        }

        @Override
        public void layout(float width, float height) {
            pad(ts / 4f);
            // Width leaves room for the left and right padding. Height takes off the bottom row's
            // button height plus three quarter pads: top padding, bottom padding and the row's top
            // gap.
            add(spOnlineMaps).size(width - ts / 2f, height - ts * 21 / 24f - ts / 4f * 3).row();
            add(bottomPane).padTop(ts / 4f);
        }

        @Override
        public void show() {
            // Showing the tab refreshes the page controls and confirm button without sending a new
            // request.
            updatePage();
            update();
        }

    }

    private class LocalMapTab extends TabbedPane.Tab {

        private final Table bottomPane = new Table(skin());

        LocalMapTab() {
            super(TAB_LOCAL_MAPS, Lang.getText("L_LOCAL_MAPS"));
        }

        @Override
        public void layout(float width, float height) {
            // Uses the same space split as the online tab: padding on the sides, and the bottom
            // row's height plus three quarter pads off the height.
            pad(ts / 4);
            width = width - ts / 2;
            height = height - ts * 21 / 24f - ts / 4 * 3;
            add(spLocalMaps).size(width, height).row();

            // The row is emptied first so repeated layout calls do not add the spinner and button
            // again.
            bottomPane.clear();
            bottomPane.add(spinnerLocalMapType).width(ts * 6);
            bottomPane.add(buttonLocalActions).size(ts * 3, ts / 3 * 2).padLeft(ts / 4);
            add(bottomPane).size(width, ts / 3 * 2).padTop(ts / 4);
        }

        @Override
        public void show() {
            // Reads the file list from disk each time the tab is shown, so files added or deleted
            // elsewhere appear.
            updateLocalMapList();
            update();
        }

    }

}
