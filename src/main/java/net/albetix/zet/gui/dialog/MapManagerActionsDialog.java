/*
 * Shows a popup of action buttons for the map selected in the parent map-manager dialog, and
 * rebuilds the button column from the parent's current tab each time it is shown. The seven
 * buttons are created once in the constructor, and each one forwards its click to a handler on the
 * parent. show() clears the table, adds only the buttons the selection allows (local map type,
 * parent.receiver, login, admin mode, ownership) and then packs. The confirm button is hidden on
 * each update, and confirm() and cancel() do nothing.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Objects;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.shared.network.MapSnapshot;

public class MapManagerActionsDialog extends ZetDialog<ZetScreen> {

    private final MapManagerDialog parent;

    private final TextButton buttonDelete;
    private final TextButton buttonDownload;
    private final TextButton buttonFavorite;
    private final TextButton buttonPreview;
    private final TextButton buttonRecommend;
    private final TextButton buttonUpload;
    private final TextButton buttonViewUser;

    /**
     * Buttons are built once and reused across show() calls, so any per-map label (favorite,
     * recommend) has to be set again in show().
     */
    MapManagerActionsDialog(ZetScreen sourceScreen, MapManagerDialog parent) {
        super(sourceScreen);
        pad(ts / 4);
        this.parent = parent;

        buttonDelete = new TextButton(Lang.getText("L_DELETE"), skin());
        // Delete, recommend and upload call the parent without first closing the owner's current
        // dialog. Download, favorite, preview and view-user close it first.
        buttonDelete.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                parent.onDelete();
            }
        });

        buttonDownload = new TextButton(Lang.getText("L_DOWNLOAD"), skin());
        buttonDownload.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                parent.onDownload();
            }
        });

        buttonFavorite = new TextButton(Lang.getText("L_FAVORITE"), skin());
        buttonFavorite.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                parent.onFavorite();
            }
        });

        buttonPreview = new TextButton(Lang.getText("L_PREVIEW"), skin());
        buttonPreview.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                parent.onPreview();
            }
        });

        // The recommend label is a literal rather than a Lang key, and showOnlineMapActions()
        // replaces it with the admin toggle text each time.
        buttonRecommend = new TextButton("[RECOMMEND]", skin());
        buttonRecommend.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                parent.onRecommend();
            }
        });

        buttonUpload = new TextButton(Lang.getText("L_UPLOAD"), skin());
        buttonUpload.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                parent.onUpload();
            }
        });

        buttonViewUser = new TextButton(Lang.getText("L_VIEW_USER"), skin());
        buttonViewUser.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                parent.onViewUser();
            }
        });
    }

    /**
     * Gives every action button the same cell size, four tiles wide and two thirds of a tile high,
     * so with ts = 48 that is 192 by 32. It returns the cell so callers can chain padding and
     * row().
     */
    private Cell<Button> addButton(Button button) {
        return add(button).size(ts * 4, ts / 3 * 2);
    }

    /**
     * Local actions depend on the map type. SYSTEM maps get preview only, MINE maps add delete and
     * upload, and DOWNLOADED maps add delete. When parent.receiver is non-null, only preview is
     * offered for every type.
     */
    private void showLocalMapActions() {
        switch (parent.getSelectedLocalMapType()) {
            case SYSTEM:
                addButton(buttonPreview).row();
                break;
            case MINE:
                addButton(buttonPreview).row();
                if (parent.receiver == null) {
                    // The first button has no top padding, and each later one is spaced ts / 4
                    // below the previous.
                    addButton(buttonDelete).padTop(ts / 4).row();
                    addButton(buttonUpload).padTop(ts / 4).row();
                }
                break;
            case DOWNLOADED:
                addButton(buttonPreview).row();
                if (parent.receiver == null) {
                    addButton(buttonDelete).padTop(ts / 4).row();
                }
                break;
        }

    }

    /**
     * getSelectedOnlineMap() must return a map here, because its fields are read directly. Preview
     * and download are always added. Favorite appears only when logged in, delete for admins or
     * the uploader, view-user for maps not owned by the current UID, and recommend for admins.
     */
    private void showOnlineMapActions() {
        MapSnapshot map = parent.getSelectedOnlineMap();
        addButton(buttonPreview).row();
        if (isLoggedIn()) {
            addButton(buttonFavorite).padTop(ts / 4).row();
            if (map.favorite) {
                // Both branches set the text because the button instance is reused. Without the
                // else branch, an earlier map's un-favorite label would carry over.
                buttonFavorite.setText(Lang.getText("L_UN_FAVORITE"));
            } else {
                buttonFavorite.setText(Lang.getText("L_FAVORITE"));
            }
        }
        addButton(buttonDownload).padTop(ts / 4).row();
        // Objects.equals tolerates a null map uid. The check on the next condition calls equals on
        // getUID(), so a null uid counts as someone else's map and shows view-user.
        if (context.isAdminMode() || Objects.equals(map.uid, preferences().getUID())) {
            addButton(buttonDelete).padTop(ts / 4).row();
        }
        if (!preferences().getUID().equals(map.uid)) {
            addButton(buttonViewUser).padTop(ts / 4).row();
        }

        if (context.isAdminMode()) {
            addButton(buttonRecommend).padTop(ts / 4).row();
            if (map.recommended) {
                buttonRecommend.setText("[UN-RECOMMEND]");
            } else {
                buttonRecommend.setText("[RECOMMEND]");
            }
        }
    }

    @Override
    protected void show() {
        // clear() drops the buttons from the previous show() so rows don't pile up. A tab ID other
        // than the two handled here leaves the dialog empty.
        clear();
        switch (parent.getCurrentTabID()) {
            case MapManagerDialog.TAB_ONLINE_MAPS:
                showOnlineMapActions();
                break;
            case MapManagerDialog.TAB_LOCAL_MAPS:
                showLocalMapActions();
                break;
        }
        pack();
    }

    @Override
    protected void update() {
        // The buttons act directly on click, so the shared confirm button is hidden every update.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void confirm() {
    }

    @Override
    protected void cancel() {
    }
}
