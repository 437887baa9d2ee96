/*
 * Provides the in-game menu, a column of buttons pinned to a top corner of the game viewport. Each
 * show() rebuilds that column from the screen's current state: whether the menu can operate,
 * whether the game is online, the debug flag and the engine state code. Most buttons close the
 * menu and then call back into GameScreen. Saving reuses the name stored in the game variable
 * "#SFN", or asks for a new one.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.GameScreen;
import net.albetix.zet.gui.screen.GameScreenViewport;

public class GameMenuDialog extends ZetDialog<GameScreen> {

    /**
     * All buttons are built once in the constructor; updateButtons decides which are added on each
     * show.
     */
    private final TextButton buttonZoom;
    private final TextButton buttonObjectives;
    private final TextButton buttonSaveGame;
    private final TextButton buttonEndTurn;
    private final TextButton buttonSurrender;
    private final TextButton buttonReturn;

    public GameMenuDialog(GameScreen owner) {
        super(owner);
        pad(ts / 4).padBottom(0);
        positionFixed = true;

        // Starts with empty text; updateZoomButton sets it to zoom out or zoom in according to the
        // viewport scale.
        buttonZoom = new TextButton("", getSkin());
        buttonZoom.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Toggles the scale: 1 becomes 0.5, and any other value becomes 1. The label is
                // then refreshed to match.
                getGameViewport().setScale(getGameViewport().getScale() == 1 ? 0.5f : 1);
                updateZoomButton();
            }
        });

        buttonObjectives = new TextButton(Lang.getText("L_OBJECTIVES"), getSkin());
        buttonObjectives.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each action button closes the menu before calling the owner, so any dialog the
                // owner opens next is not stacked on this menu.
                owner.closeCurrentDialog();
                owner.onObjectivesRequested();
            }
        });

        buttonSaveGame = new TextButton(Lang.getText("L_SAVE_GAME"), getSkin());
        buttonSaveGame.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                onSaveGame();
            }
        });

        buttonEndTurn = new TextButton(Lang.getText("L_END_TURN"), getSkin());
        buttonEndTurn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onEndTurn(true);
            }
        });

        buttonSurrender = new TextButton(Lang.getText("L_SURRENDER"), getSkin());
        buttonSurrender.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onSurrender();
            }
        });

        buttonReturn = new TextButton(Lang.getText("L_RETURN"), getSkin());
        buttonReturn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike the other buttons, Return does not close the menu first.
                owner.onReturn();
            }
        });
    }

    private void addButton(TextButton button) {
        // Adds one button per row at a fixed size of 3 tiles wide with a quarter-tile gap below,
        // so the order of calls sets the menu order.
        add(button).size(ts * 3, ts / 3 * 2).padBottom(ts / 4).row();
    }

    /**
     * saveGame runs before "#SFN" is set, so a failed save throws past putString and leaves the
     * stored name unchanged. The error is printed and shown to the user.
     */
    private void doSaveGame(String saveName) {
        try {
            files().saveGame(saveName);
            // Records the name so later saves go straight to it without asking again.
            zet().system.game.variables.putString("#SFN", saveName);
            owner.showNotification(false, Lang.getText("M_INFO_SAVED"));
        } catch (Exception e) {
            context.printException(e);
            owner.showError(e);
        }
    }

    private GameScreenViewport getGameViewport() {
        return owner.gameViewport;
    }

    private void onSaveGame() {
        // A missing name or the name "autosave" opens a name prompt. For example, a game resumed
        // from "autosave" asks for a new name rather than overwriting that file.
        String savedName = zet().system.game.variables.getString("#SFN", null);
        if (savedName != null && !"autosave".equals(savedName)) {
            doSaveGame(savedName);
        } else {
            owner.showInput(Lang.getText("M_INPUT_FILENAME"), new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    // Closes the input dialog before saving, so a later error or notice is not
                    // shown over it.
                    owner.closeCurrentDialog();
                    doSaveGame(text);
                }

                @Override
                public void canceled() {
                    // do nothing
                }
            }).setMaxCharacters(24);
        }
    }

    private void updateButtons() {
        updateZoomButton();
        // Refreshes the zoom label, then removes every cell so the column is rebuilt from scratch.
        clear();
        // Example: online, not in debug, menu can operate gives End Turn, Zoom, Objectives and
        // Surrender, plus Return only while the state is STATE_SELECT. Save is omitted.
        boolean canMenuOperate = owner.canMenuOperate();
        if (canMenuOperate) {
            addButton(buttonEndTurn);
        }
        addButton(buttonZoom);
        // Debug mode shows Objectives, Save and Surrender even when the menu cannot operate. Save
        // also appears offline.
        if (context.args.debug || canMenuOperate) {
            addButton(buttonObjectives);
            if (context.args.debug || !owner.isOnline()) {
                addButton(buttonSaveGame);
            }
            addButton(buttonSurrender);
        }
        if (!owner.isOnline() || zet().system.state.code == ZetState.STATE_SELECT) {
            addButton(buttonReturn);
        }
        pack();
        // Positioning must follow pack(), because it uses the packed width and height.
        updatePosition();
    }

    private void updatePosition() {
        float paneBottom = owner.gameViewport.getY();
        float paneHeight = owner.gameViewport.getHeight();
        // The top edge sits half a tile below the viewport top. Left-hand mode uses a fixed x of
        // half a tile. Otherwise the right edge sits half a tile inside the viewport's right edge.
        if (owner.leftHand) {
            setPosition(ts / 2, paneBottom + paneHeight - getHeight() - ts / 2);
        } else {
            setPosition(owner.gameViewport.getX() + owner.gameViewport.getWidth() - getWidth() - ts / 2,
                    paneBottom + paneHeight - getHeight() - ts / 2);
        }
    }

    private void updateZoomButton() {
        buttonZoom.setText(Lang.getText(getGameViewport().getScale() == 1 ? "L_ZOOM_OUT" : "L_ZOOM_IN"));
    }

    @Override
    public void show() {
        // Rebuilds on every show, so changes in online state, turn state or zoom since the last
        // opening take effect.
        updateButtons();
    }

    @Override
    public void update() {
        // The menu acts only through its own buttons, so the owner's confirm button is hidden and
        // confirm() and cancel() do nothing.
        owner.setDialogConfirmButtonVisible(false);
    }

    @Override
    protected void confirm() {
        // do nothing
    }

    @Override
    protected void cancel() {
        // do nothing
    }
}
