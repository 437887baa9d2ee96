/*
 * Provides a libGDX screen where the user edits their own translation of the game's interface
 * strings. On show, it loads the default strings into DEFAULT. It then finds or creates a
 * translation mod index keyed on the user's UID, reads any saved translated text into TRANSLATED,
 * and builds a key-sorted list of TranslationEntry rows. The prefix filter and hideTranslated
 * decide which rows are visible. Translating a row or importing a properties file writes into
 * TRANSLATED, and persist later writes that map to the workspace and mod directories. Most
 * handlers rely on show having set index and translations first.
 */
package net.albetix.zet.gui.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.CipherOutputStream;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.gui.Audio;
import net.albetix.zet.gui.FileReceiver;
import net.albetix.zet.gui.GuiGlobalConst;
import net.albetix.zet.gui.GuiJsonAdapter;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.base.ZetScreen;
import net.albetix.zet.gui.dialog.TranslationActionDialog;
import net.albetix.zet.gui.util.Callback;
import net.albetix.zet.gui.widget.ScreenActionPane;
import net.albetix.zet.gui.widget.StringList;
import net.albetix.zet.gui.widget.WrapperScrollPane;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetJsonAdapter;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.util.IOUtil;
import net.albetix.zet.shared.util.ModUtil;

public class TranslationScreen extends ZetScreen implements FileReceiver {

    private final ZetJsonAdapter json = new GuiJsonAdapter();
    /**
     * Maps each key to its default-language text, filled in show; it decides which rows exist and
     * which imported keys are accepted.
     */
    private final ObjectMap<String, String> DEFAULT = new ObjectMap<>();
    /**
     * Holds only keys that have translated text; persist writes exactly this map, so an edit that
     * does not reach it is not saved.
     */
    private final ObjectMap<String, String> TRANSLATED = new ObjectMap<>();

    private ZetModIndex index;
    /**
     * One entry per DEFAULT key, sorted by key; it stays null until show runs.
     */
    private Array<TranslationEntry> translations;

    /**
     * When true, updateTranslations leaves out entries that already have translated text; a change
     * shows only after the next updateTranslations call.
     */
    public boolean hideTranslated;

    /**
     * The panel rectangle is computed once from the orientation; draw reuses it for the background
     * and borders, and the table is laid out inside it.
     */
    private final float borderWidth;
    private final float borderHeight;
    private final float borderX;
    private final float borderY;

    private final Label labelName;

    private final TextField inputFilter;

    private final StringList<TranslationEntry> listTranslations;
    private final WrapperScrollPane spTranslations;
    private final Label labelPreview;

    private final ScreenActionPane actionPane;
    private final TranslationActionDialog dialogActions;

    public TranslationScreen(ZetApplication context) {
        super(context);

        hideTranslated = false;
        colorBg = Color.DARK_GRAY;

        final float buttonHeight;

        // Portrait spans the full width and keeps two tiles free at top and bottom, e.g. height
        // 800 with ts 64 gives borderHeight 544 at borderY 128; landscape is ten tiles wide and
        // centred horizontally.
        if (portrait()) {
            borderWidth = getWidth();
            borderHeight = getHeight() - ts * 4;
            borderX = 0;
            borderY = ts * 2;
        } else {
            borderWidth = ts * 10;
            borderHeight = getHeight();
            borderX = (getWidth() - borderWidth) / 2;
            borderY = 0;
        }

        // Two thirds of a tile, e.g. ts 60 gives 40.
        buttonHeight = ts / 3 * 2;

        Table table = new Table().pad(ts / 4);
        table.setBounds(borderX, borderY, borderWidth, borderHeight);

        labelName = new Label("", skin());
        labelName.setAlignment(Align.top);
        table.add(labelName).size(borderWidth - ts / 2, buttonHeight).row();

        Table tableInput = new Table();

        TextButton buttonSelect = new TextButton("Translate", skin());
        buttonSelect.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onTranslate();
            }
        });
        tableInput.add(buttonSelect).size(ts * 3, buttonHeight);

        inputFilter = new TextField("", skin());
        inputFilter.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                updateTranslations();
                updatePreview();
                // spTranslations is assigned later in the constructor, but this runs only on
                // typing, after construction has finished.
                spTranslations.setScrollPercentY(0);
            }
        });
        inputFilter.setMessageText("Prefix Filter");
        tableInput.add(inputFilter).size(ts * 3, buttonHeight).padLeft(ts / 4).padRight(ts / 4);

        TextButton buttonUpload = new TextButton("Save", skin());
        buttonUpload.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSave();
            }
        });
        tableInput.add(buttonUpload).size(ts * 3, buttonHeight);

        table.add(tableInput).size(borderWidth - ts / 2, buttonHeight).padBottom(ts / 4).row();

        listTranslations = new StringList<TranslationEntry>(context, ts, 1);
        listTranslations.setListener(new StringList.SelectionListener<TranslationEntry>() {
            @Override
            public void onChange(int index, TranslationEntry translation) {
                setKeyboardFocus(null);
                updatePreview();
            }

            @Override
            public void onSelect(int index, TranslationEntry element) {
            }
        });
        spTranslations = new WrapperScrollPane(context, listTranslations);
        spTranslations.setScrollingDisabled(true, false);
        // Leaves room for three button-height rows (name label, input row, preview) and three
        // quarter tiles: the table's padding of ts/4 on each side plus the input row's bottom
        // padding.
        table.add(spTranslations).size(borderWidth - ts / 2, borderHeight - buttonHeight * 3 - ts / 4 * 3).row();

        labelPreview = new Label("", skin());
        labelPreview.setAlignment(Align.bottomLeft);
        labelPreview.setEllipsis(true);
        table.add(labelPreview).size(borderWidth - ts / 2, buttonHeight).row();

        actionPane = new ScreenActionPane(context,
                context.assets.iconsMenu[1], new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog(dialogActions);
            }
        },
                context.assets.iconsSystem[1], new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onReturn();
            }
        });
        actionPane.setPosition(0, 0);
        addActor(actionPane);
        addActor(table);

        // The menu click listener above reads this field only when clicked, so creating the dialog
        // last still works.
        dialogActions = new TranslationActionDialog(this);
    }

    public void onChangeName() {
        context.getNativeTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                String name = text;
                // Shorten the name until it fits into the label
                while (context.renderer.getTextLayout(name).width > labelName.getWidth()) {
                    name = name.substring(0, name.length() - 1);
                }
                index.name = name;
                updateName();
            }

            @Override
            public void canceled() {

            }
        }, "Input Translation Name", index.name, "");
    }

    public void onDelete() {
        showConfirm(
                "Do you really want to delete your translation?",
                "( Consider uploading in mod manager first before deleting so you don't lose your work )"
        ).setConfirmAction(new Callback() {
            @Override
            public void call() {
                // The workspace and runtime copies are both cleaned before leaving the screen, and
                // the mod is then removed from the registry.
                FileHandle dirWs = files().getWorkspaceDir(index.code);
                FileHandle dirUSr = files().getUserDir(GuiGlobalConst.DIR_RUNTIME + index.code);

                ModUtil.clean(dirWs.file());
                ModUtil.clean(dirUSr.file());

                context.gotoMainScreen(false);

                context.registry.modDelete(index, false);
            }
        });
    }

    public void onImport() {
        // A false result shows a notification; otherwise the chosen file arrives later through
        // onFileOpened.
        if (!context.getNativeFile(153)) {
            showNotification(false, "Not supported");
        }
    }

    public void updateTranslations() {
        Array<TranslationEntry> result = new Array<>();
        // The filter is trimmed and upper-cased and matched only as a key prefix, e.g. " m_info"
        // matches keys starting with "M_INFO"; an empty filter keeps every entry.
        String filter = inputFilter.getText().trim().toUpperCase();
        for (TranslationEntry entry : translations) {
            if (hideTranslated && entry.translated != null) {
                continue;
            }
            if (filter.length() != 0 && !entry.key.startsWith(filter)) {
                continue;
            }
            result.add(entry);
        }
        listTranslations.setItems(result);
    }

    private String getTranslationCode() {
        // Id, code and registry lookup all derive from the UID, so each user edits a single
        // translation.
        return "t" + preferences().getUID();
    }

    private void onReturn() {
        // Confirming saves and then leaves, but a failed save shows the error and stays on the
        // screen; cancelling leaves without saving.
        showConfirm("Save before exiting?"
        ).setConfirmAction(new Callback() {
            @Override
            public void call() {
                try {
                    persist();
                    context.gotoMainScreen(false);
                } catch (Exception e) {
                    showError(e);
                }
            }
        }).setCancelAction(new Callback() {
            @Override
            public void call() {
                context.gotoMainScreen(false);
            }
        });
    }

    private void onSave() {
        try {
            persist();
            showNotification(false, Lang.getText("M_INFO_OPERATION_DONE"));
        } catch (Exception e) {
            showError(e);
        }
    }

    private void onTranslate() {
        final TranslationEntry translate = listTranslations.getSelected();
        if (translate != null) {
            context.getNativeTranslationInput(new Input.TextInputListener() {
                @Override
                public void input(String text) {
                    // Clearing the cached label makes toString rebuild it with the translated
                    // marker.
                    translate.display = null;
                    translate.translated = text;
                    TRANSLATED.put(translate.key, text);
                    updatePreview();
                }

                @Override
                public void canceled() {
                }
            }, translate.original, translate.translated == null ? translate.original : translate.translated);
        }
    }

    /**
     * Writes the plain JSON index and lang file to the workspace, then the encrypted index and
     * lang file to the mod location, then registers the mod. An exception stops the later steps
     * and reaches the caller, which shows the error.
     */
    private void persist() throws IOException, ZetSharedException {
        FileHandle indexFileWs = files().getUserFile(
                GuiGlobalConst.DIR_WORKSPACE + index.code + File.separator + "index.json");
        FileHandle langFileWs = files().getUserFile(
                GuiGlobalConst.DIR_WORKSPACE + index.code + File.separator + "default.lang");

        indexFileWs.writeString(json.toJson(index), false);
        Lang.write(TRANSLATED, langFileWs);

        FileHandle indexFile = files().getModFile(index, "index.json");
        FileHandle langFile = files().getModFile(index, "default.lang");

        // The cipher stream wraps the mod file's output, and closing it in finally ends the stream
        // even when serialisation throws.
        CipherOutputStream out = EncryptedIO.getOutputStream(EncKey.get(), indexFile.write(false));
        try {
            ZetVes.INSTANCE.toStream(out, index);
        } finally {
            IOUtil.close(out);
        }

        Lang.write(TRANSLATED, langFile);
        context.registry.modRegister(Collections.singleton(index));

        ZetModIndex activeTrans = preferences().getActiveTranslation();
        // If this translation is the active one, its strings are reloaded so the saved text takes
        // effect at once.
        if (activeTrans != null && index.id.equals(activeTrans.id)) {
            Lang.initializeMod(index, context, new ObjectMap<String, String>());
        }
    }

    private void updateName() {
        labelName.setText(index.name);
    }

    private void updatePreview() {
        TranslationEntry entry = listTranslations.getSelected();
        if (entry != null) {
            // Without a selection, the previous preview text stays.
            labelPreview.setText(entry.translated == null ? entry.original : entry.translated);
        }
    }

    @Override
    public void draw() {
        Batch batch = getBatch();
        batch.begin();
        // The panel background and border are drawn in their own batch pass before super.draw, so
        // the stage's actors render on top of them.
        renderer().drawRect(borderX, borderY, borderWidth, borderHeight, GuiGlobalConst.COLOR_PANEL_BG);
        if (portrait()) {
            renderer().drawTopBottomBorder(borderX, borderY, borderWidth, borderHeight);
        } else {
            renderer().drawLeftRightBorder(borderX, borderY, borderWidth, borderHeight);
        }
        batch.end();
        super.draw();
    }

    @Override
    public void show() {
        super.show();
        try {
            // Default strings must load first because every list entry is built from them.
            Lang.initializeDefault(context, DEFAULT);

            // An unknown code creates a fresh, installed but inactive index and reads no lang
            // file. A known code reads its saved text from the runtime directory.
            if ((index = context.registry.translationGet(getTranslationCode())) == null) {
                index = new ZetModIndex();
                index.id = getTranslationCode();
                index.type = ZetModType.TRANSLATION;
                index.code = getTranslationCode();
                index.name = preferences().getUsername() + "'s Translation";
                index.uid = preferences().getUID();
                index.username = preferences().getUsername();
                index.modified = System.currentTimeMillis();
                index.system = false;
                index.installed = true;
                index.activated = false;
            } else {
                FileHandle langFile = files().getUserFile(GuiGlobalConst.DIR_RUNTIME + index.code + File.separator + "default.lang");
                Lang.read(TRANSLATED, langFile);
            }

            translations = new Array<>();
            for (ObjectMap.Entry<String, String> entry : DEFAULT) {
                TranslationEntry translation = new TranslationEntry();
                translation.key = entry.key;
                translation.original = entry.value;
                translation.translated = TRANSLATED.get(translation.key);
                translations.add(translation);
            }

            // Sorting uses compareTo on the key, so rows are alphabetical whatever order the map
            // iterates in.
            translations.sort();

            updateName();
            updateTranslations();
            updatePreview();
        } catch (Exception e) {
            // If loading fails, cancelling the error returns to the main screen, since index or
            // translations may be left unset.
            showError(e).setCancelAction(new Callback() {
                @Override
                public void call() {
                    context.gotoMainScreen(false);
                }
            });
        }
        // Runs whether or not loading succeeded.
        Audio.disposeCurrentMusic();
    }

    @Override
    public void onHandChanged() {
        super.onHandChanged();

        actionPane.initialize();
    }

    @Override
    public void onFileOpened(String name, InputStream in, int type) {
        try {
            ObjectMap<String, String> loaded = new ObjectMap<>();
            // The file is read as UTF-8 properties text.
            final InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                PropertiesUtils.load(loaded, reader);
            } finally {
                IOUtil.close(reader);
            }

            int updated = 0;
            for (ObjectMap.Entry<String, String> entry : loaded) {
                // Unknown keys are skipped and not counted, and known keys overwrite earlier text;
                // e.g. a file with three keys, one unknown, reports "Imported 2 entries."
                if (!DEFAULT.containsKey(entry.key)) {
                    continue;
                }

                TRANSLATED.put(entry.key, entry.value);
                updated++;
            }

            // Every entry is refreshed from TRANSLATED and its label reset. updateTranslations is
            // not called, so the set of visible rows stays as it was.
            for (TranslationEntry entry : translations) {
                entry.translated = TRANSLATED.get(entry.key);
                entry.display = null;
            }

            updatePreview();
            spTranslations.setScrollPercentY(0);
            showNotification(false, "Imported " + updated + " entries.");
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * A list row pairing a key with its original and translated text; toString supplies the label
     * that StringList shows, cached in display.
     */
    private static class TranslationEntry implements Comparable<TranslationEntry> {
        private String key;
        private String original;
        private String translated;
        private String display = null;

        @Override
        public String toString() {
            if (display == null) {
                boolean t = translated != null;
                // E.g. an untranslated key "M_X" shows as "[x] M_X", and a translated one shows
                // "[✓] M_X".
                display = (t ? "[✓] " : "[x] ") + key;
            }

            return display;
        }

        @Override
        public int compareTo(TranslationEntry o) {
            // Ordering by key alone means two entries with the same key compare as equal.
            return key.compareTo(o.key);
        }
    }
}
