/*
 * Builds the map editor's menu as a column of buttons. The zoom button switches the owner's game
 * viewport between scale 1 and 0.5 and then recenters it on the map. The other buttons close the
 * current dialog, then either hand the action to the owning MapEditorScreen (new map, open, save,
 * resize) or go back to the main screen. Each update moves the menu to the top of the viewport, on
 * the left or right side depending on the owner's leftHand flag, and hides the screen's confirm
 * button because the menu has nothing to confirm.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MapEditorScreen;

public class MapEditorMenuDialog extends ZetDialog<MapEditorScreen> {

    /**
     * Its label depends on the current viewport scale, so it is kept as a field and relabelled by
     * updateZoomButton.
     */
    private final TextButton buttonZoom;

    public MapEditorMenuDialog(MapEditorScreen screen) {
        super(screen);
        pad(ts / 4.0F);
        positionFixed = true;

        // Created with empty text; the label is filled in by updateZoomButton in show and again
        // after each click.
        buttonZoom = new TextButton("", getSkin());
        buttonZoom.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                float lastScale = owner.gameViewport.getScale();
                // Only a scale of exactly 1 switches to 0.5; any other scale, including one set
                // elsewhere, switches back to 1.
                owner.gameViewport.setScale(lastScale == 1f ? 0.5f : 1f);
                // Recenters on half the map's width and height so the map stays in view after the
                // scale change.
                owner.gameViewport.focus(owner.getMap().width / 2, owner.getMap().height / 2);
                updateZoomButton();
            }
        });
        // Every button is 3 tiles wide and two thirds of a tile tall; the rows after this one add
        // a quarter-tile gap above.
        add(buttonZoom).size(ts * 3, (ts / 3.0F) * 2).row();

        TextButton buttonNewMap = new TextButton(Lang.getText("L_EDITOR_NEW_MAP"), getSkin());
        buttonNewMap.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The menu is closed first, and only then does the screen carry out the chosen
                // action.
                owner.closeCurrentDialog();
                owner.onNewMap();
            }
        });
        add(buttonNewMap).size(ts * 3, (ts / 3.0F) * 2).padTop(ts / 4.0F).row();

        TextButton buttonOpen = new TextButton(Lang.getText("L_OPEN"), getSkin());
        buttonOpen.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onOpenMap();
            }
        });
        add(buttonOpen).size(ts * 3, (ts / 3.0F) * 2).padTop(ts / 4.0F).row();

        TextButton buttonSave = new TextButton(Lang.getText("L_SAVE"), getSkin());
        buttonSave.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onSave();
            }
        });
        add(buttonSave).size(ts * 3, (ts / 3.0F) * 2).padTop(ts / 4.0F).row();

        TextButton buttonResize = new TextButton(Lang.getText("L_EDITOR_RESIZE"), getSkin());
        buttonResize.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onResize();
            }
        });
        add(buttonResize).size(ts * 3, (ts / 3.0F) * 2).padTop(ts / 4.0F).row();

        TextButton buttonReturn = new TextButton(Lang.getText("L_RETURN"), getSkin());
        buttonReturn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                context.gotoMainScreen(false);
            }
        });
        add(buttonReturn).size(ts * 3, (ts / 3.0F) * 2).padTop(ts / 4.0F);

        // Packing sizes the table to its buttons, so the getHeight call below returns the real
        // menu height.
        pack();
        // Initial placement is the top-left corner of the window, half a tile in from each edge;
        // update later places it relative to the viewport instead.
        setPosition(ts / 2.0F, Gdx.graphics.getHeight() - getHeight() - ts / 2.0F);
    }

    private void updatePosition() {
        // Top edge of the viewport; the menu hangs half a tile below it.
        float viewportTopY = owner.gameViewport.getY() + owner.gameViewport.getHeight();
        // Left-handed layout puts the menu at the left margin; otherwise it is right-aligned half
        // a tile inside the viewport's right edge.
        if (owner.leftHand) {
            setPosition(ts / 2.0F, viewportTopY - getHeight() - ts / 2.0F);
        } else {
            setPosition(owner.gameViewport.getX() + owner.gameViewport.getWidth() - getWidth() - ts / 2.0F,
                    viewportTopY - getHeight() - ts / 2.0F);
        }
    }

    private void updateZoomButton() {
        float lastScale = owner.gameViewport.getScale();
        // Uses the same exact comparison with 1 as the click handler, so at scale 1 the button
        // offers zoom out and at any other scale zoom in.
        buttonZoom.setText(Lang.getText(lastScale == 1 ? "L_ZOOM_OUT" : "L_ZOOM_IN"));
    }

    @Override
    public void show() {
        updateZoomButton();
    }

    @Override
    public void update() {
        updatePosition();
        // Confirm does nothing for this dialog, so the screen's confirm button is hidden while the
        // menu is updated.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void cancel() {
    }

    @Override
    protected void confirm() {
    }

}
