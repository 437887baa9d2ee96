/*
 * Builds a pop-up menu of actions for the multiplayer home screen. Which buttons appear depends on
 * the owner's current tab and on whether the owner has a current snapshot. The four buttons are
 * created once in the constructor. Each time the menu is shown, show clears the table, adds only
 * the buttons that apply, and packs it. Every click closes the owner's current dialog before
 * calling the owner's matching handler, so each handler runs with this menu already dismissed.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MultiplayerHomeScreen;

public class MultiplayerHomeActionsDialog extends ZetDialog<MultiplayerHomeScreen> {

    /**
     * These buttons are kept as fields so that show can re-add the same instances, with their
     * listeners, on every opening instead of recreating them.
     */
    private final TextButton buttonRefresh;
    private final TextButton buttonPreview;
    private final TextButton buttonCreate;
    private final TextButton buttonClose;

    public MultiplayerHomeActionsDialog(MultiplayerHomeScreen owner) {
        super(owner);
        pad(ts / 4.0F);

        buttonRefresh = new TextButton(Lang.getText("L_REFRESH"), getSkin());
        buttonRefresh.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onRefresh();
            }
        });

        buttonPreview = new TextButton(Lang.getText("L_PREVIEW"), getSkin());
        buttonPreview.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onPreview();
            }
        });

        buttonCreate = new TextButton(Lang.getText("L_CREATE"), getSkin());
        buttonCreate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onCreate();
            }
        });

        buttonClose = new TextButton(Lang.getText("L_CLOSE"), getSkin());
        buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onClose();
            }
        });
    }

    /**
     * Gives every button the same cell size, 4 ts wide and two thirds of ts high. It returns the
     * cell so callers can chain top padding and row breaks.
     */
    private Cell<Button> addButton(Button button) {
        return add(button).size(ts * 4.0F, ts / 3.0F * 2.0F);
    }

    @Override
    public void show() {
        // Removes the cells added at the previous opening, so buttons are not appended a second
        // time.
        clear();
        boolean hasSnapshot = owner.getCurrentSnapshot() != null;
        // Refresh is offered on all three tabs, and Preview only when a snapshot is present. A tab
        // ID that matches none of the cases leaves the table empty before it is packed.
        switch (owner.getCurrentTabID()) {
            case MultiplayerHomeScreen.ID_MY_GAMES: {
                addButton(buttonRefresh).row();
                if (hasSnapshot) {
                    addButton(buttonPreview).padTop(ts / 4.0F).row();
                }
                // Create is offered only on the my-games tab, and it does not depend on a
                // snapshot.
                addButton(buttonCreate).padTop(ts / 4.0F).row();
                break;
            }
            case MultiplayerHomeScreen.ID_PUBLIC_GAMES: {
                addButton(buttonRefresh).row();
                if (hasSnapshot) {
                    addButton(buttonPreview).padTop(ts / 4.0F).row();
                }
                // Close appears on the public tab only when there is a snapshot and the context is
                // in admin mode. As the last cell it needs no row break.
                if (hasSnapshot && context.isAdminMode()) {
                    addButton(buttonClose).padTop(ts / 4.0F);
                }
                break;
            }
            case MultiplayerHomeScreen.ID_FINISHED_GAMES: {
                addButton(buttonRefresh).row();
                if (hasSnapshot) {
                    addButton(buttonPreview).padTop(ts / 4.0F).row();
                }
                break;
            }
        }
        pack();
    }

    @Override
    public void update() {
        // Hides the owner's confirm button, because this menu acts only through its own buttons.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void cancel() {
    }

    @Override
    protected void confirm() {
    }

}
