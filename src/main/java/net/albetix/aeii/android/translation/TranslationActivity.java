/*
 * Android screen for editing one translation identified by the intent's uid. English source
 * strings plus each listed scenario's default.lang define the key set. An existing saved
 * translation is merged onto that key set, with an empty string meaning untranslated. Entries are
 * edited through dialogs that call back via TranslationListener, can be filtered by key prefix or
 * hidden once translated, and can be bulk-imported from a properties file picked through the
 * content picker. Saving writes the non-empty entries plus the font code, and a JSON info record.
 * The translations map, sourceEntries and font are the shared state every path reads or updates.
 */
package net.albetix.aeii.android.translation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import net.albetix.aeii.android.R;
import net.albetix.zet.core.font.Font;
import net.albetix.zet.gui.ZetPlatform;
import net.albetix.zet.shared.mod.ZetModIndex;

public class TranslationActivity extends AppCompatActivity implements TranslationListener {

    /**
     * Request codes let onActivityResult and onRequestPermissionsResult tell the file-picker and
     * permission callbacks apart from any others.
     */
    private static final int REQUEST_CODE_ACTIVITY_READ_FILE = 120;
    private static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 137;

    /**
     * After loadTranslations its key set equals sourceEntries exactly. A value of "" marks an
     * untranslated entry, which is what the hide-translated filter and saveTranslation test for.
     */
    private final ObjectMap<String, String> translations = new ObjectMap<>();
    /**
     * Reference text shown for each key. Later scenario files overwrite earlier ones and en_US for
     * shared keys, because putAll replaces existing values.
     */
    private final ObjectMap<String, String> sourceEntries = new ObjectMap<>();

    private Files files;

    private EditText searchInput;

    private EditText titleInput;
    private TextInputLayout titleLayout;

    private EditText fontInput;
    private TextInputLayout fontLayout;

    private CheckBox hideTranslatedBox;

    private EntryAdapter adapter;

    private String uid;
    private String username;
    private String[] scenarios;
    private Font font;

    /**
     * True for two seconds after the first BACK press; a second press inside that window really
     * exits.
     */
    private boolean exitPending = false;

    /**
     * Read errors are swallowed, so a missing or unreadable file adds no further entries and
     * loading simply continues.
     */
    private void loadEntries(ObjectMap<String, String> entries, FileHandle handle) {
        try {
            PropertiesUtils.load(entries, handle.reader("UTF8"));
        } catch (IOException ignored) {
        }
    }

    /**
     * Importing needs READ_EXTERNAL_STORAGE. If it is not yet granted, the request is made and
     * onRequestPermissionsResult calls back here once it is granted. Below Jelly Bean only a toast
     * is shown.
     */
    private void startImport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted; the chosen file is parsed as properties in
                // onActivityResult.
                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_CODE_ACTIVITY_READ_FILE);
            }
        } else {
            Toast.makeText(this, "Not supported by your device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Title and font are both checked before returning, so both error messages can appear at once
     * rather than one per attempt.
     */
    private void saveTranslation() {
        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            titleLayout.setErrorEnabled(true);
            titleLayout.setError(getString(R.string.error_required));
        } else {
            titleLayout.setErrorEnabled(false);
        }
        if (font == null) {
            fontLayout.setErrorEnabled(true);
            fontLayout.setError(getString(R.string.error_required));
        } else {
            fontLayout.setErrorEnabled(false);
        }
        if (TextUtils.isEmpty(title) || font == null) {
            return;
        }

        FileHandle translation_file = ZetPlatform.Android.getTranslationFile(uid);
        FileHandle info_file = ZetPlatform.Android.getInfoFile(uid);

        // Works on a copy so empty entries are left out of the file but stay listed in the editor.
        ObjectMap<String, String> result = new ObjectMap<>(translations);
        ObjectMap.Entries<String, String> entries = result.iterator();
        while (entries.hasNext()) {
            if (TextUtils.isEmpty(entries.next().value)) {
                entries.remove();
            }
        }
        // The font is stored as an ordinary entry under "font"; loadTranslations takes it back out
        // on reload.
        result.put("font", font.getCode());

        ZetModIndex info = new ZetModIndex();
        info.name = title;
        info.uid = uid;
        info.username = username;
        info.modified = System.currentTimeMillis();

        try {
            // Both files are overwritten, not appended. If writing the info file throws, the
            // translation file has already been replaced, yet the failure toast is shown.
            PropertiesUtils.store(result, translation_file.writer(false, "UTF8"), "");
            info_file.writeString(new Json().toJson(info), false);
            Toast.makeText(this, "Translation saved.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(this, "Unable to save translation :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filtering is a case-sensitive key-prefix match combined with the hide-translated box. For
     * example, query "unit_" with the box checked keeps unit_tank="" and drops unit_tank="Panzer"
     * and menu_start.
     */
    private void refreshEntries() {
        Array<String> filtered = translations.keys().toArray();
        String query = searchInput.getText().toString();
        boolean should_filter = !TextUtils.isEmpty(query);
        boolean get_untranslated = hideTranslatedBox.isChecked();
        if (should_filter || get_untranslated) {
            Iterator<String> iterator = filtered.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ((should_filter && !key.startsWith(query)) || (get_untranslated && !TextUtils.isEmpty(translations.get(key)))) {
                    iterator.remove();
                }
            }
        }
        adapter.setEntries(filtered);
    }

    private void initViews() {
        // Assigned globally before loading, so anything reading Gdx.files during loadTranslations
        // gets this instance.
        files = new DefaultAndroidFiles(getAssets(), this, false);
        Gdx.files = files;

        titleLayout = findViewById(R.id.wrapper_translation_title);
        titleInput = findViewById(R.id.input_translation_title);

        fontLayout = findViewById(R.id.wrapper_font);
        fontInput = findViewById(R.id.input_font);
        fontInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontDialog();
            }
        });

        searchInput = findViewById(R.id.input_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke.
                refreshEntries();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        hideTranslatedBox = findViewById(R.id.cb_hide_translated);
        hideTranslatedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshEntries();
            }
        });

        RecyclerView entryList = findViewById(R.id.entry_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        entryList.setLayoutManager(layoutManager);

        // Must run after the title and font inputs are found, because it fills them. It must also
        // run before the adapter's first refresh, so the list starts with the loaded keys.
        loadTranslations();

        adapter = new EntryAdapter(this);
        entryList.setAdapter(adapter);

        refreshEntries();
    }

    /**
     * Rebuilds both maps from scratch, so calling it again discards unsaved edits.
     */
    private void loadTranslations() {
        translations.clear();
        sourceEntries.clear();

        loadEntries(sourceEntries, files.internal("languages/en_US.lang"));
        // The en_US file carries a font entry of its own; removing it keeps that from being listed
        // as a translatable string.
        sourceEntries.remove("font");
        for (String scenario : scenarios) {
            ObjectMap<String, String> se = new ObjectMap<>();
            loadEntries(se, files.internal("mods/" + scenario + "/default.lang"));
            sourceEntries.putAll(se);
        }

        FileHandle translation_file = ZetPlatform.Android.getTranslationFile(uid);
        if (translation_file.exists() && !translation_file.isDirectory()) {
            loadEntries(translations, translation_file);
        }

        // the font code is stored among the entries under the "font" key
        String font_code = translations.remove("font");
        // A saved file without a font entry leaves the previous font and the input untouched, so
        // saving will demand one.
        if (font_code != null) {
            font = Font.fromCode(font_code);
            fontInput.setText(font.toString());
        }

        // Drops saved keys that no longer exist in any source file.
        ObjectMap.Entries<String, String> entries = translations.iterator();
        while (entries.hasNext()) {
            ObjectMap.Entry<String, String> entry = entries.next();
            if (!sourceEntries.containsKey(entry.key)) {
                entries.remove();
            }
        }

        // Adds every source key missing from the saved file as untranslated.
        for (String key : sourceEntries.keys()) {
            if (!translations.containsKey(key)) {
                translations.put(key, "");
            }
        }

        // Only the title is restored from the info record; uid and username always come from the
        // intent.
        FileHandle info_file = ZetPlatform.Android.getInfoFile(uid);
        if (info_file.exists() && !info_file.isDirectory()) {
            try {
                // A malformed or unreadable info file just leaves the title empty.
                ZetModIndex info = new Json().fromJson(ZetModIndex.class, info_file.readString("UTF8"));
                titleInput.setText(info.name);
            } catch (Exception ex) {
                //ignore;
            }
        }
    }

    private void showFontDialog() {
        DialogFragment dialog = new FontDialog();
        dialog.show(getSupportFragmentManager(), "font");
    }

    @Override
    public void showEditor(String key) {
        DialogFragment dialog = TranslationDialog.newInstance(key);
        dialog.show(getSupportFragmentManager(), "translation");
    }

    @Override
    public void putTranslation(String key, String text) {
        // Only redraws and does not refilter, so an entry just translated stays visible with
        // hide-translated checked until the next refreshEntries.
        translations.put(key, text);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setFont(Font font) {
        this.font = font;
        fontInput.setText(font.toString());
    }

    @Override
    public String getSourceText(String key) {
        // Unknown keys yield "" rather than null.
        return sourceEntries.get(key, "");
    }

    @Override
    public String getTranslation(String key) {
        return translations.get(key, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only keys already in translations are overwritten, and only those are counted. For
        // example, a file with four keys, three of them known, reports 3 imported. The font key is
        // never imported, because loadTranslations removed it from translations.
        if (requestCode == REQUEST_CODE_ACTIVITY_READ_FILE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    InputStream stream = getContentResolver().openInputStream(uri);
                    ObjectMap<String, String> loaded = new ObjectMap<>();
                    PropertiesUtils.load(loaded, new InputStreamReader(stream, "UTF8"));
                    int counter = 0;
                    for (String key : loaded.keys()) {
                        if (translations.containsKey(key)) {
                            translations.put(key, loaded.get(key));
                            counter++;
                        }
                    }
                    refreshEntries();
                    Toast.makeText(this, String.format("Successfully imported %d entries.", counter), Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached when the picker returns no uri or reading/parsing throws.
            Toast.makeText(this, "Unable to read file!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // First press arms exitPending and warns; a second press within two seconds finishes the
        // activity.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms so a later single press warns again.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);

        // Extras are read before initViews because loadTranslations needs uid and scenarios.
        uid = getIntent().getStringExtra("uid");
        username = getIntent().getStringExtra("username");
        scenarios = getIntent().getStringArrayExtra("scenarios");

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.translation_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                // Opens the help page in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/thread/90/useful-information-game")));
                return true;
            case R.id.menu_save:
                saveTranslation();
                return true;
            case R.id.menu_import:
                startImport();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grant_results) {
        if (code == REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE) {
            // Only the first result is checked because exactly one permission was requested; a
            // denial silently ends the import.
            if (grant_results.length > 0 && grant_results[0] == PackageManager.PERMISSION_GRANTED) {
                startImport();
            }
        }
    }

}
