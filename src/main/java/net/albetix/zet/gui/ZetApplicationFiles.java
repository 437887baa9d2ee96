/*
 * Resolves where game data lives on each platform and reads and writes the app's persistent files:
 * saves, multiplayer action caches, walkthroughs, mod scripts, scenarios and map lists. Desktop
 * paths sit under the user's home directory plus the configured data directory, while Android and
 * iOS use local storage; each lookup creates the needed directory first. Saves, action caches and
 * walkthroughs go through EncryptedIO with EncKey and are serialised by ZetVes. The shared
 * scriptCache links readControllerScript, saveGame and loadGame, so the script bytes in use are
 * written into each save and restored from it.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.io.File;
import java.io.InputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.engine.persist.ZetStore;
import net.albetix.zet.engine.script.ScriptReadable;
import net.albetix.zet.gui.util.ScriptCache;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.GameSnapshot;
import net.albetix.zet.shared.network.Walkthrough;
import net.albetix.zet.shared.util.IOUtil;

public class ZetApplicationFiles {

    /**
     * Holds the file name and bytes of the script last read or restored; saveGame writes it out
     * and loadGame overwrites it.
     */
    public final ScriptCache scriptCache;

    private final ZetApplication context;

    /**
     * Keeps each cached action file whose name starts with the id of any given snapshot and
     * deletes the rest. An empty array deletes every matching file, and the prefix match means id
     * "ab" also keeps "abc.act".
     */
    public void cleanMultiplayerCachedActionsFiles(Array<GameSnapshot> validSnapshots) {
        FileHandle[] cacheFiles = getUserDir(
                GuiGlobalConst.DIR_CACHE(context.preferences.getUID()))
                .list(GuiGlobalConst.FILTER_MULTIPLAYER_ACTIONS);
        for (FileHandle cacheFile : cacheFiles) {
            boolean valid = false;
            for (GameSnapshot snapshot : validSnapshots) {
                if (cacheFile.name().startsWith(snapshot.id)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Removes the per-user cache file "<code>.act"; a missing file is simply not deleted.
     */
    public void deleteMultiplayerCachedActionsFile(String code) {
        FileHandle cacheFile = getCacheFile(code + ".act", false);
        cacheFile.delete();
    }

    /**
     * Resets the stored record to score 0 and turns Integer.MAX_VALUE, then deletes the cached
     * file; campaign "x" with scenario 2 maps to "C-x-2.wt".
     */
    public void deleteWalkthrough(String campaign, int scenario) {
        context.preferences.saveWalkthrough(campaign, scenario, 0, Integer.MAX_VALUE);
        getCacheFile("C-" + campaign + "-" + scenario + ".wt", false).delete();
    }

    /**
     * With share set the file goes in the cache directory built from an empty UID; otherwise it
     * goes under the current user's UID. The parent directory is created through getUserFile.
     */
    public FileHandle getCacheFile(String name, boolean share) {
        return getUserFile(GuiGlobalConst.DIR_CACHE(share ? "" : context.preferences.getUID()) + name);
    }

    /**
     * Bundled system mods are read from internal assets under mods/<code>/, and all others from
     * the runtime directory in user data.
     */
    public FileHandle getModFile(ZetModIndex index, String name) {
        if (index.system) {
            return Gdx.files.internal("mods" + File.separator + index.code + File.separator + name);
        } else {
            return getUserFile(GuiGlobalConst.DIR_RUNTIME + index.code + File.separator + name);
        }
    }

    /**
     * The scenario number is zero-based but the file names are one-based, so num 0 maps to
     * "s1.aem".
     */
    public FileHandle getScenarioMapFile(String code, int num) {
        ZetModIndex index = context.registry.modGet(code);
        return getModFile(index, "s" + (num + 1) + ".aem");
    }

    public FileHandle getUserDir(String name) {
        FileHandle dir;
        switch (context.args.platform) {
            default:
                // A separator is appended when missing, so a home of "/home/u" becomes "/home/u/"
                // before the data directory is joined on.
                String userHome = System.getProperty("user.home");
                if (!userHome.endsWith(File.separator)) {
                    userHome += File.separator;
                }
                dir = Gdx.files.absolute(userHome + context.args.dataDir + name);
                break;
            case Android:
            case iOS:
                dir = Gdx.files.local(context.args.dataDir + name);
                break;
        }
        // Creates the directory itself when it is absent.
        validateDirectory(dir);
        return dir;
    }

    public FileHandle getUserFile(String name) {
        FileHandle file;
        switch (context.args.platform) {
            default:
                String userHome = System.getProperty("user.home");
                if (!userHome.endsWith(File.separator)) {
                    userHome += File.separator;
                }
                file = Gdx.files.absolute(userHome + context.args.dataDir + name);
                break;
            case Android:
            case iOS:
                file = Gdx.files.local(context.args.dataDir + name);
                break;
        }
        // Only the parent is created, so the file's own path is never turned into a directory.
        FileHandle directory = file.parent();
        validateDirectory(directory);
        return file;
    }

    public FileHandle getWorkspaceDir() {
        return getWorkspaceDir("");
    }

    /**
     * Desktop builds the path through getUserDir, while mobile uses local storage directly; either
     * way the directory exists on return.
     */
    public FileHandle getWorkspaceDir(String name) {
        FileHandle dir;
        switch (context.args.platform) {
            default:
                dir = getUserDir(GuiGlobalConst.DIR_WORKSPACE + name);
                break;
            case Android:
            case iOS:
                dir = Gdx.files.local(context.args.dataDir + GuiGlobalConst.DIR_WORKSPACE + name);
                break;
        }
        validateDirectory(dir);
        return dir;
    }

    public Array<FileHandle> listDownloadedMapFiles() {
        FileHandle[] files = getUserDir(GuiGlobalConst.DIR_DOWNLOAD).list(GuiGlobalConst.FILTER_MAPS);
        Array<FileHandle> mapFiles = new Array<>();
        for (FileHandle file : files) {
            // Files whose names start with "autosave" are left out of the list.
            if (!file.name().startsWith("autosave")) {
                mapFiles.add(file);
            }
        }
        return mapFiles;
    }

    public Array<FileHandle> listLocalMapFiles() {
        FileHandle[] files = getUserDir(GuiGlobalConst.DIR_MAP).list(GuiGlobalConst.FILTER_MAPS);
        Array<FileHandle> mapFiles = new Array<>();
        for (FileHandle file : files) {
            if (!file.name().startsWith("autosave")) {
                mapFiles.add(file);
            }
        }
        return mapFiles;
    }

    /**
     * Returns every file that matches the save filter, autosaves included.
     */
    public Array<FileHandle> listSaveFiles() {
        FileHandle userDir = getUserDir(GuiGlobalConst.DIR_SAVE);
        FileHandle[] files = userDir.list(GuiGlobalConst.FILTER_SAVES);
        return new Array<>(files);
    }

    public Array<FileHandle> listSystemMapFiles() {
        Array<FileHandle> files = new Array<>();
        Json json = new Json();
        // Internal map names come from the JSON array in maps/_list.json rather than from a
        // directory listing; each entry becomes a handle to maps/<name>.
        String[] listNames = json.fromJson(String[].class, Gdx.files.internal("maps/_list.json"));
        for (String name : listNames) {
            files.add(Gdx.files.internal("maps/" + name));
        }
        return files;
    }

    /**
     * Reads three objects in exactly the order saveGame writes them: the store, the script file
     * name and the script bytes. As a side effect it replaces the scriptCache contents, and the
     * stream is closed even when deserialising fails.
     */
    public ZetStore loadGame(String filename) throws ZetSharedException {
        FileHandle saveFile = getUserFile(GuiGlobalConst.DIR_SAVE + filename + ".sav");
        CipherInputStream is = EncryptedIO.getInputStream(EncKey.get(), saveFile.read());
        try {
            ZetStore store = ZetVes.INSTANCE.fromStream(is, ZetStore.class);
            scriptCache.filename = ZetVes.INSTANCE.fromStream(is, String.class);
            scriptCache.bytes = ZetVes.INSTANCE.fromStream(is, byte[].class);
            return store;
        } finally {
            IOUtil.close(is);
        }
    }

    public ZetAction[] loadMultiplayerCachedActions(String code) throws ZetSharedException {
        FileHandle cacheFile = getCacheFile(code + ".act", false);
        // Returns null when the cache file is absent or is a directory, so callers must handle
        // null.
        if (cacheFile.exists() && !cacheFile.isDirectory()) {
            CipherInputStream is = EncryptedIO.getInputStream(EncKey.get(), cacheFile.read());
            try {
                return ZetVes.INSTANCE.fromStream(is, ZetAction[].class);
            } finally {
                IOUtil.close(is);
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike the action cache, it does not check that the file exists before reading it.
     */
    public Walkthrough loadWalkthrough(String code, int num) throws ZetSharedException {
        FileHandle file = getCacheFile("C-" + code + "-" + num + ".wt", false);
        CipherInputStream is = EncryptedIO.getInputStream(EncKey.get(), file.read());
        try {
            return ZetVes.INSTANCE.fromStream(is, Walkthrough.class);
        } finally {
            IOUtil.close(is);
        }
    }

    public ScriptReadable readControllerScript(String code, int scenarioNumber) {
        ZetModIndex index = context.registry.modGet(code);
        // A non-negative scenario number selects a one-based scenario script, so 2 gives "s3.js";
        // a negative number selects "controller.js".
        String name = scenarioNumber >= 0 ? "s" + (scenarioNumber + 1) + ".js" : "controller.js";
        FileHandle scriptFile = getModFile(index, name);
        byte[] bytes;
        try {
            bytes = scriptFile.readBytes();
        } catch (Exception ex) {
            context.printException(ex);
            bytes = null;
        }
        // When the read fails, the exception is printed and the cache keeps its earlier file name
        // and bytes, so read() works from those instead.
        if (bytes != null) {
            scriptCache.filename = name;
            scriptCache.bytes = bytes;
        }
        return scriptCache.read();
    }

    public void saveGame(String name) throws ZetSharedException {
        FileHandle saveFile = getUserFile(GuiGlobalConst.DIR_SAVE + name + ".sav");
        // write(false) truncates any existing save; the write order must stay in step with
        // loadGame.
        CipherOutputStream os = EncryptedIO.getOutputStream(EncKey.get(), saveFile.write(false));
        try {
            ZetVes.INSTANCE.toStream(os, context.zet.createStore());
            ZetVes.INSTANCE.toStream(os, scriptCache.filename);
            ZetVes.INSTANCE.toStream(os, scriptCache.bytes);
        } finally {
            IOUtil.close(os);
        }
    }

    public void saveMultiplayerCachedActions(String code) throws ZetSharedException {
        FileHandle cacheFile = getCacheFile(code + ".act", false);
        CipherOutputStream os = EncryptedIO.getOutputStream(EncKey.get(), cacheFile.write(false));
        try {
            ZetVes.INSTANCE.toStream(os, context.zet.app.recorder.get());
        } finally {
            IOUtil.close(os);
        }
    }

    public void saveWalkthrough(String code, int num, int score, int turns) throws ZetSharedException {
        // Records only when the score beats the stored one; an equal score leaves the earlier
        // walkthrough in place.
        if (context.preferences.getWalkthroughScore(code, num) < score) {
            ZetAction[] actions = context.zet.app.recorder.dump();
            saveWalkthrough(code, num, context.zet.system.getSeed(), score, turns, actions);
        }
    }

    public void saveWalkthrough(String code, int scenario, long seed, int score, int turns,
                                ZetAction[] actions) throws ZetSharedException {
        // The preference record is updated before the file is written, so it is already changed if
        // writing then fails.
        context.preferences.saveWalkthrough(code, scenario, score, turns);

        FileHandle file = getCacheFile("C-" + code + "-" + scenario + ".wt", false);
        CipherOutputStream os = EncryptedIO.getOutputStream(EncKey.get(), file.write(false));
        // The walkthrough bundles the stage, seed, current runtime and recorded actions, so the
        // run can be reconstructed from this one file.
        Walkthrough walkthrough = new Walkthrough();
        walkthrough.stageCode = code;
        walkthrough.stageNumber = scenario;
        walkthrough.seed = seed;
        walkthrough.runtime = context.runtime;
        walkthrough.actions = actions;

        try {
            ZetVes.INSTANCE.toStream(os, walkthrough);
        } finally {
            IOUtil.close(os);
        }
    }

    CampaignScenario readScenario(ZetModIndex index) throws ZetSharedException {
        // Decryption happens inside fromEncryptedStream, so the raw mod file stream is passed
        // unwrapped.
        InputStream is = getModFile(index, "scenario.json").read();
        try {
            return ZetVes.INSTANCE.fromEncryptedStream(EncKey.get(), is, CampaignScenario.class);
        } finally {
            IOUtil.close(is);
        }
    }

    /**
     * Calls mkdirs when the path is missing or is not a directory.
     */
    private void validateDirectory(FileHandle directory) {
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
        }
    }

    /**
     * Each instance starts with its own empty script cache.
     */
    ZetApplicationFiles(ZetApplication context) {
        this.context = context;
        scriptCache = new ScriptCache();
    }
}
