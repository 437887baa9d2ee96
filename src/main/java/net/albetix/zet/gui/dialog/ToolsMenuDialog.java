/*
 * Shows the tools menu of the main screen: a title and four buttons that open the map editor, the
 * map manager, the mod manager and the translation screen. Every button except the map editor
 * closes this dialog before opening the next view. The translator button needs a login first, so
 * when the user is logged out it hands callbackTranslatorLogin to the authentication view.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.MainScreen;
import net.albetix.zet.gui.util.Callback;

public class ToolsMenuDialog extends ZetDialog<MainScreen> {

    /**
     * Shared by both paths of the translator button, so the logged-in case and the authentication
     * case lead to the same screen.
     */
    private final Callback callbackTranslatorLogin = new Callback() {
        @Override
        public void call() {
            context.gotoTranslationScreen();
        }
    };

    public ToolsMenuDialog(MainScreen screen) {
        super(screen);
        pad(ts / 4f);

        Label buttonTextLabel = new Label(Lang.getText("L_TOOLS"), skin());
        buttonTextLabel.setAlignment(Align.center);
        add(buttonTextLabel).width(ts * 4f).row();

        TextButton buttonMapEditor = new TextButton(Lang.getText("L_MAP_EDITOR"), skin());
        buttonMapEditor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                context.gotoMapEditorScreen();
            }
        });
        add(buttonMapEditor).size(ts * 4f, ts / 3f * 2f).padTop(ts / 4f).row();

        TextButton buttonMapManager = new TextButton(Lang.getText("L_MAP_MANAGER"), skin());
        buttonMapManager.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                // No receiver is passed, unlike the skirmish dialog, which passes one to get the
                // chosen map back.
                owner.showMapManager(null);
            }
        });
        add(buttonMapManager).size(ts * 4f, ts / 3f * 2f).padTop(ts / 4f).row();

        TextButton buttonModManager = new TextButton(Lang.getText("L_MOD_MANAGER"), skin());
        buttonModManager.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.showModManager();
            }
        });
        add(buttonModManager).size(ts * 4f, ts / 3f * 2f).padTop(ts / 4f).row();

        TextButton buttonTranslator = new TextButton("Translator", skin());
        buttonTranslator.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                // A logged-in user goes straight to the translation screen; anyone else
                // authenticates first with the same callback.
                if (preferences().isLoggedIn()) {
                    callbackTranslatorLogin.call();
                } else {
                    owner.showAuthentication(callbackTranslatorLogin);
                }
            }
        });
        add(buttonTranslator).size(ts * 4f, ts / 3f * 2f).padTop(ts / 4f).row();

        pack();
    }

    @Override
    protected void update() {
        // The menu acts only through its buttons, so the confirm button is hidden.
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

    @Override
    protected void show() {
        // do nothing
    }

}
