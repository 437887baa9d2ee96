/*
 * Shows an abstract, scrollable list of files that a subclass supplies through doListFiles, with
 * Delete and Delete All buttons that ask the owner screen for confirmation first. Files whose name
 * starts with "autosave" are never deleted by either button. update() reloads the list and shows
 * the owner's confirm button only while a file is selected. confirm() hands the current selection
 * to the subclass's doConfirm.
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

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.base.ZetDialog;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.WrapperScrollPane;

public abstract class FileListDialog extends ZetDialog<ZetScreen> {

    /**
     * Holds the handles from the last doListFiles call; both delete actions and confirm() read its
     * items and selection.
     */
    private final StringList<FileHandle> listFiles;

    /**
     * Text of the confirmation prompt shown before deleting all files; set by the subclass through
     * the constructor.
     */
    private final String messageDeleteAll;

    protected FileListDialog(ZetScreen owner, String title, String messageDeleteAll) {
        super(owner);
        pad(ts / 4f);
        Label labelTitle = new Label(title, getSkin());
        labelTitle.setAlignment(Align.center);
        add(labelTitle).width(ts * 7).row();
        listFiles = new StringList<>(context, ts);
        // Both callbacks do nothing, so selecting a row does not refresh the owner's confirm
        // button; in this class that visibility is set only in update().
        listFiles.setListener(new StringList.SelectionListener<FileHandle>() {
            @Override
            public void onSelect(int index, FileHandle item) {
                // do nothing
            }

            @Override
            public void onChange(int index, FileHandle item) {
                // do nothing
            }
        });
        WrapperScrollPane paneFiles = new WrapperScrollPane(context, listFiles);
        // Horizontal scrolling is off and vertical scrolling stays on, so a long list scrolls up
        // and down inside the fixed 7 by 4.5 tile area.
        paneFiles.setScrollingDisabled(true, false);
        add(paneFiles).size(ts * 7, ts * 4 + ts / 2)
                .padTop(ts / 4).row();
        Table paneOperation = new Table();
        TextButton buttonDeleteAll = new TextButton(Lang.getText("L_DELETE_ALL"), getSkin());
        buttonDeleteAll.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDeleteAll();
            }
        });
        paneOperation.add(buttonDeleteAll).size(ts * 3, ts / 3 * 2);
        TextButton buttonDelete = new TextButton(Lang.getText("L_DELETE"), getSkin());
        buttonDelete.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDelete();
            }
        });
        paneOperation.add(buttonDelete)
                .size(ts * 3, ts / 3 * 2).padLeft(ts / 4f);
        add(paneOperation)
                .size(ts * 7, ts / 3 * 2).padTop(ts / 4f);
        pack();

        this.messageDeleteAll = messageDeleteAll;
    }

    private void onDelete() {
        // getSelected() is null when nothing is selected; then no prompt appears.
        final FileHandle selectedFile = listFiles.getSelected();
        // Files whose name starts with "autosave" get no prompt and cannot be deleted from here.
        if (selectedFile != null && !selectedFile.name().startsWith("autosave")) {
            owner.showConfirm(Lang.getText("M_CONFIRM_DELETE", selectedFile.name()))
                    .setConfirmAction(new Callback() {
                        @Override
                        public void call() {
                            // The handle was captured when the prompt opened, so the file selected
                            // then is the one deleted. update() then reloads the list so the
                            // deleted entry disappears.
                            selectedFile.delete();
                            update();
                        }
                    });
        }
    }

    /**
     * Built once with the dialog. It reads the list items only when the user confirms, and then
     * deletes every listed file except those starting with "autosave".
     */
    private final Callback callbackDeleteAll = new Callback() {
        @Override
        public void call() {
            Array<FileHandle> allFiles = listFiles.getItems();
            for (FileHandle file : allFiles) {
                if (!file.name().startsWith("autosave")) {
                    file.delete();
                }
            }
            update();
        }
    };

    private void onDeleteAll() {
        Array<FileHandle> allFiles = listFiles.getItems();
        // An empty list shows no prompt. A list holding only autosave files still prompts, and
        // confirming then just reloads the list.
        if (allFiles.size > 0) {
            owner.showConfirm(messageDeleteAll).setConfirmAction(callbackDeleteAll);
        }
    }

    protected abstract Array<FileHandle> doListFiles();

    protected abstract void doConfirm(FileHandle selectedFile);

    @Override
    public final void update() {
        // The list is replaced with a fresh doListFiles result before the selection is checked, so
        // the confirm button reflects the reloaded list.
        listFiles.setItems(doListFiles());
        owner.setDialogConfirmButtonVisible(listFiles.getSelected() != null);
    }

    @Override
    protected void show() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void confirm() {
        // Passes the current selection, which is null when no row is selected; doConfirm receives
        // it as is.
        doConfirm(listFiles.getSelected());
    }
}
