package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;

import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;
import net.albetix.zet.shared.util.IOUtil;

/**
 * One key to text table: the base texts, then the texts of every campaign and skirmish mod, then
 * the active translation over them. All .lang files are properties files in UTF-8.
 */
public class Lang {

    private static final ObjectMap<String, String> TEXTS = new ObjectMap<>();
    /**
     * The texts each mod added, by mod id, so removeMod can take them out again.
     */
    private static final ObjectMap<String, ObjectMap<String, String>> MODS = new ObjectMap<>();

    /**
     * A missing key gives the key itself. Arguments are applied as MessageFormat ({0}, {1}) only
     * when given, so a text without arguments may hold quotes and braces as they are.
     */
    public static String getText(String key, Object... args) {
        String text = TEXTS.get(key, key);
        return args.length > 0 ? MessageFormat.format(text, args) : text;
    }

    public static void initialize(ZetApplication context) throws IOException {
        TEXTS.clear();
        MODS.clear();
        initializeDefault(context, TEXTS);
        for (ZetModIndex index : context.registry.modList()) {
            if (index.type != ZetModType.TRANSLATION) {
                initializeMod(index, context, new ObjectMap<>());
            }
        }
        ZetModIndex translation = context.preferences.getActiveTranslation();
        if (translation != null) {
            initializeMod(translation, context, new ObjectMap<>());
        }
    }

    public static void initializeDefault(ZetApplication context, ObjectMap<String, String> out) throws IOException {
        read(out, Gdx.files.internal("languages/en_US.lang"));
    }

    /**
     * Reads the mod's default.lang into texts and lays it over the table. A mod without texts
     * (e.g. a skirmish mod with only its controller) adds nothing.
     */
    public static void initializeMod(ZetModIndex index, ZetApplication context, ObjectMap<String, String> texts) throws IOException {
        FileHandle file = context.files.getModFile(index, "default.lang");
        if (file.exists()) {
            read(texts, file);
            TEXTS.putAll(texts);
            MODS.put(index.id, texts);
        }
    }

    public static void removeMod(ZetModIndex index) {
        ObjectMap<String, String> texts = MODS.remove(index.id);
        if (texts != null) {
            for (String key : texts.keys()) {
                TEXTS.remove(key);
            }
        }
    }

    public static void read(ObjectMap<String, String> map, FileHandle file) throws IOException {
        Reader reader = file.reader("UTF-8");
        try {
            PropertiesUtils.load(map, reader);
        } finally {
            IOUtil.close(reader);
        }
    }

    public static void write(ObjectMap<String, String> map, FileHandle file) throws IOException {
        Writer writer = file.writer(false, "UTF-8");
        try {
            PropertiesUtils.store(map, writer, null);
        } finally {
            IOUtil.close(writer);
        }
    }

    /**
     * FreeType's default characters plus every character of the loaded texts, each once.
     */
    public static String createCharset() {
        String all = FreeTypeFontGenerator.DEFAULT_CHARS + String.join("", TEXTS.values());
        return all.codePoints().distinct()
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

}
