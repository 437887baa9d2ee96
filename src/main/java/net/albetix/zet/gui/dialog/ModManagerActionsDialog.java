/*
 * Shows a column of action buttons for the mod selected in the parent mod-manager dialog. The five
 * buttons are built once in the constructor, and each forwards its click to a handler on the
 * parent. Only view-user closes the owner's current dialog before calling the parent. show()
 * clears the table, adds buttons for the online or local tab and packs, and adds no buttons when
 * no mod is selected. The confirm button is hidden on each update.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Objects;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;

public class ModManagerActionsDialog extends ZetDialog<ZetScreen> {

    private final ModManagerDialog parent;

    private final TextButton buttonActivate;
    private final TextButton buttonDelete;
    private final TextButton buttonDownload;
    private final TextButton buttonUpload;
    private final TextButton buttonViewUser;

    public ModManagerActionsDialog(ZetScreen sourceScreen, ModManagerDialog parent) {
        super(sourceScreen);
        // There is no top padding on the dialog itself because addButton() gives every button,
        // including the first, ts / 4 of top padding.
        this.padLeft(ts / 4).padRight(ts / 4).padBottom(ts / 4);
        this.parent = parent;

        buttonActivate = new TextButton(Lang.getText("L_ACTIVATE"), skin());
        buttonActivate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                parent.onActivate();
            }
        });

        buttonDelete = new TextButton(Lang.getText("L_DELETE"), skin());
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
                parent.onDownload();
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
     * Every button gets the same size, four tiles by two thirds of a tile, and takes its own row.
     */
    private void addButton(Button button) {
        add(button).size(ts * 4, ts / 3 * 2).padTop(ts / 4).row();
    }

    /**
     * Buttons are added in a fixed order. Activate appears only for TRANSLATION mods, delete for
     * non-system mods, upload for the logged-in author, and view-user for a non-blank uid that
     * differs from the current one.
     */
    private void showLocalModActions() {
        ZetModIndex index = parent.getSelectedMod();
        if (index != null) {
            if (index.type == ZetModType.TRANSLATION) {
                // The label is reset each show because the button is reused, so it shows
                // deactivate for an active translation and activate otherwise.
                buttonActivate.setText(Lang.getText(index.activated ? "L_DEACTIVATE" : "L_ACTIVATE"));
                addButton(buttonActivate);
            }
            if (!index.system) {
                addButton(buttonDelete);
            }
            // Objects.equals lets a mod with a null uid pass through without an exception. Such a
            // mod gets no upload button unless the stored UID is also null.
            if (isLoggedIn() && Objects.equals(index.uid, preferences().getUID())) {
                addButton(buttonUpload);
            }
            // The null and blank checks come first, so a mod with no author offers no view-user
            // button and trim() is never called on null.
            if (index.uid != null && index.uid.trim().length() > 0
                    && !preferences().getUID().equals(index.uid)) {
                addButton(buttonViewUser);
            }
        }
    }

    private void showOnlineModActions() {
        ZetModIndex index = parent.getSelectedMod();
        if (index != null) {
            // Download is offered only when the registry does not report this id and code pair as
            // registered.
            boolean modExists = registry().modRegisterCheck(index.id, index.code);
            if (!modExists) {
                addButton(buttonDownload);
            }
            // With the debug argument set, delete is offered for every online mod, not just the
            // user's own.
            if (context.args.debug || Objects.equals(index.uid, preferences().getUID())) {
                addButton(buttonDelete);
            }
            // Unlike the local tab, a null index.uid here counts as another user and still shows
            // view-user.
            if (!preferences().getUID().equals(index.uid)) {
                addButton(buttonViewUser);
            }
        }
    }

    @Override
    protected void show() {
        // Clearing first keeps buttons from an earlier selection or tab from remaining.
        clear();
        switch (parent.getCurrentTabID()) {
            case ModManagerDialog.TAB_ONLINE_MODS:
                showOnlineModActions();
                break;
            case ModManagerDialog.TAB_LOCAL_MODS:
                showLocalModActions();
                break;
        }
        pack();
    }

    @Override
    protected void update() {
        // Actions run directly from the buttons, so the shared confirm button stays hidden.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void confirm() {
    }

    @Override
    protected void cancel() {
    }
}
