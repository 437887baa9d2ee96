/*
 * Shows the action menu of the translation screen: buttons to change the name, import and delete,
 * plus a checkbox that hides translated entries. Each button closes this dialog before calling the
 * matching handler on the screen. The checkbox leaves the dialog open, sets the screen's
 * hideTranslated flag and then asks the screen to refresh its list.
 */
package net.albetix.zet.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.screen.TranslationScreen;
import net.albetix.zet.gui.widget.CheckBox;

public class TranslationActionDialog extends ZetDialog<TranslationScreen> {

    public TranslationActionDialog(TranslationScreen screen) {
        super(screen);
        pad(ts / 4f);

        TextButton buttonChangeName = new TextButton("Change Name", skin());
        buttonChangeName.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closing first lets the screen's handler open its own view afterwards.
                owner.closeCurrentDialog();
                owner.onChangeName();
            }
        });
        add(buttonChangeName).size(ts * 4f + ts / 8f, ts / 3f * 2f).row();

        TextButton buttonImport = new TextButton("Import", skin());
        buttonImport.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onImport();
            }
        });
        add(buttonImport).size(ts * 4f + ts / 8f, ts / 3f * 2f).padTop(ts / 4f).row();

        TextButton buttonDelete = new TextButton("Delete", skin());
        buttonDelete.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                owner.closeCurrentDialog();
                owner.onDelete();
            }
        });
        add(buttonDelete).size(ts * 4f + ts / 8f, ts / 3f * 2f).padTop(ts / 4f).row();

        CheckBox checkBox = new CheckBox(context, "Hide Translated");
        checkBox.setListener(new CheckBox.Listener() {
            @Override
            public void clicked(boolean select) {
                // The flag is set before updateTranslations so the refresh uses the new value.
                owner.hideTranslated = select;
                owner.updateTranslations();
            }
        });
        add(checkBox).width(ts * 4f + ts / 8f).padTop(ts / 4f).row();

        pack();
    }

    @Override
    protected void update() {
        // The menu acts only through its controls, so the confirm button is hidden.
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
