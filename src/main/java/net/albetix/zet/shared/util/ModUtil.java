/*
 * Moves mods between three forms: a workspace directory of plain JSON and script files, a single
 * encrypted <id>.mod archive, and an installed directory whose index.json is encrypted Ves data.
 * readWorkspaceModFiles packs workspace files into FileHolder entries whose content encoding
 * depends on the file suffix. archive either writes them back as workspace files or streams the
 * index and holders into a .mod file, which extract turns into an installed directory that
 * listInstalledMods later reads. Paths built from a mod code, id or file name pass through
 * getEntryFile, which rejects any path leaving the base directory.
 */
package net.albetix.zet.shared.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import net.albetix.zet.engine.ZetVes;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetJsonAdapter;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.FileHolder;

public class ModUtil {

    public static void archive(ZetModIndex index, FileHolder[] fileHolders, File file,
                               ZetJsonAdapter json, boolean workspace) throws IOException, ZetSharedException {
        if (workspace) {
            File indexFile = getEntryFile(file, index.code + File.separator + "index.json");
            indexFile.getParentFile().mkdirs();
            OutputStreamWriter indexFileWriter = new OutputStreamWriter(
                    new FileOutputStream(indexFile), StandardCharsets.UTF_8);
            indexFileWriter.write(json.toJson(index));
            IOUtil.close(indexFileWriter);

            for (FileHolder fileHolder : fileHolders) {
                File entry = getEntryFile(file, index.code + File.separator + fileHolder.name);
                // .js content is held encrypted, so it is decrypted back to script text here.
                if (fileHolder.name.endsWith(".js")) {
                    String content = EncryptedIO.readString(EncKey.get(), fileHolder.content);
                    OutputStreamWriter fileWriter = new OutputStreamWriter(
                            new FileOutputStream(entry), StandardCharsets.UTF_8);
                    fileWriter.write(content);
                    IOUtil.close(fileWriter);
                } else if (fileHolder.name.endsWith(".lang") || fileHolder.name.endsWith(".aem")) {
                    OutputStream fileWriter = new FileOutputStream(entry);
                    fileWriter.write(fileHolder.content);
                    IOUtil.close(fileWriter);
                } else if (fileHolder.name.equals("scenario.json")) {
                    CampaignScenario scenario = ZetVes.INSTANCE
                            .fromEncryptedBytes(EncKey.get(), fileHolder.content, CampaignScenario.class);
                    OutputStreamWriter fileWriter = new OutputStreamWriter(
                            new FileOutputStream(entry), StandardCharsets.UTF_8);
                    fileWriter.write(json.toJson(scenario));
                    IOUtil.close(fileWriter);
                }
            }
        } else {
            File entry = getEntryFile(file, index.id + ".mod");
            OutputStream os = new FileOutputStream(entry);
            CipherOutputStream cos = EncryptedIO.getOutputStream(EncKey.get(), os);
            try {
                ZetVes.INSTANCE.toStream(cos, index);
                ZetVes.INSTANCE.toStream(cos, fileHolders);
            } finally {
                IOUtil.close(cos);
            }
        }
    }

    /**
     * Deletes a tree depth-first and returns true only if every entry and the given file itself
     * were removed; a plain file has no children (listFiles gives null) and is deleted directly.
     */
    public static boolean clean(File file) {
        File[] children = file.listFiles();
        boolean clean = true;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // The recursive call sits before && so it still runs after an earlier failure;
                    // the remaining siblings are deleted anyway, and one failure only stops the
                    // parent from being deleted.
                    clean = clean(child) && clean;
                } else {
                    clean = child.delete() && clean;
                }
            }
        }
        if (clean) {
            return file.delete();
        }
        return false;
    }

    /**
     * A workspace mod is removed as its whole <code> directory and a packed mod as its single
     * <id>.mod file; a path rejected by getEntryFile yields false.
     */
    public static boolean delete(ZetModIndex index, File file, boolean workspace) {
        try {
            if (workspace) {
                File toBeDeleted = getEntryFile(file, index.code);
                return clean(toBeDeleted);
            } else {
                File toBeDeleted = getEntryFile(file, index.id + ".mod");
                return toBeDeleted.delete();
            }
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Reads the index and then the holder array from one encrypted stream, in the order archive
     * writes them, and closes the stream before anything is written to outDir.
     */
    public static void extract(File modFile, File outDir) throws IOException, ZetSharedException {
        InputStream is = new FileInputStream(modFile);
        CipherInputStream cis = EncryptedIO.getInputStream(EncKey.get(), is);
        ZetModIndex index;
        FileHolder[] files;
        try {
            index = ZetVes.INSTANCE.fromStream(cis, ZetModIndex.class);
            files = ZetVes.INSTANCE.fromStream(cis, FileHolder[].class);
        } finally {
            IOUtil.close(cis);
        }
        extract(index, files, outDir);
    }

    /**
     * Unlike the workspace form, index.json here is encrypted Ves data, the format
     * listInstalledMods expects, and each holder's content is written as stored, so .js files stay
     * encrypted.
     */
    public static void extract(ZetModIndex index, FileHolder[] fileHolders, File outDir) throws IOException, ZetSharedException {
        File indexFile = getEntryFile(outDir, index.code + File.separator + "index.json");
        indexFile.getParentFile().mkdirs();
        OutputStream indexFileWriter = new FileOutputStream(indexFile);
        CipherOutputStream cos = EncryptedIO.getOutputStream(EncKey.get(), indexFileWriter);
        ZetVes.INSTANCE.toStream(cos, index);
        IOUtil.close(cos);

        for (FileHolder fileHolder : fileHolders) {
            File entry = getEntryFile(outDir, index.code + File.separator + fileHolder.name);
            OutputStream os = new FileOutputStream(entry);
            os.write(fileHolder.content);
            IOUtil.close(os);
        }
    }

    /**
     * Treats every entry of dir as an installed mod directory; one without a readable index.json
     * makes FileInputStream throw, which ends the whole listing. Indexes read here are marked as
     * non-system.
     */
    public static Collection<ZetModIndex> listInstalledMods(File dir) throws IOException, ZetSharedException {
        List<ZetModIndex> mods = new ArrayList<>();
        File[] subDirs = dir.listFiles();
        if (subDirs != null) {
            for (File subDir : subDirs) {
                String subDirPath = subDir.getAbsolutePath();
                if (!subDirPath.endsWith(File.separator)) {
                    subDirPath += File.separator;
                }
                CipherInputStream cis = EncryptedIO.getInputStream(EncKey.get(), new FileInputStream(subDirPath + "index.json"));
                try {
                    ZetModIndex index = ZetVes.INSTANCE.fromStream(cis, ZetModIndex.class);
                    index.system = false;
                    mods.add(index);
                } finally {
                    IOUtil.close(cis);
                }
            }
        }
        return mods;
    }

    /**
     * indexStream holds a Ves string array of mod ids, and each id is looked up as the classpath
     * resource /mods/<id>/index.json. A ZetSharedException from any read drops the mods already
     * collected and returns an empty list.
     */
    public static Collection<ZetModIndex> listSystemMods(InputStream indexStream) {
        try {
            String[] ids = ZetVes.INSTANCE.fromStream(indexStream, String[].class);
            List<ZetModIndex> mods = new ArrayList<>();
            for (String id : ids) {
                InputStream is = ModUtil.class.getResourceAsStream("/mods/" + id + "/index.json");
                ZetModIndex index = ZetVes.INSTANCE.fromEncryptedStream(EncKey.get(), is, ZetModIndex.class);
                index.system = true;
                mods.add(index);
            }
            return mods;
        } catch (ZetSharedException ex) {
            return Collections.emptyList();
        }
    }

    /**
     * Packs the top-level files of a workspace into holders in the encoding archive expects: .js
     * as encrypted text, .lang as re-encoded UTF-8 bytes, scenario.json parsed from JSON and
     * stored as encrypted Ves data, .aem as raw bytes. Subdirectories, other names and .aem files
     * above 256 KiB (for which toBytes returns null) are left out.
     */
    public static FileHolder[] readWorkspaceModFiles(File workspace, ZetJsonAdapter json) throws IOException, ZetSharedException {
        List<FileHolder> fileHolders = new ArrayList<>();
        File[] modFiles = workspace.listFiles();
        if (modFiles != null) {
            for (File modFile : modFiles) {
                if (!modFile.isDirectory()) {
                    byte[] fileContent = null;
                    if (modFile.getName().endsWith(".js")) {
                        String script = FileUtil.toString(modFile);
                        fileContent = FileUtil.toEncryptedBytes(script);
                    } else if (modFile.getName().endsWith(".lang")) {
                        String content = FileUtil.toString(modFile);
                        fileContent = FileUtil.toBytes(content);
                    } else if (modFile.getName().equals("scenario.json")) {
                        InputStreamReader reader = new InputStreamReader(new FileInputStream(modFile), StandardCharsets.UTF_8);
                        CampaignScenario scenario;
                        try {
                            scenario = json.fromJson(reader, CampaignScenario.class);
                        } finally {
                            IOUtil.close(reader);
                        }
                        fileContent = ZetVes.INSTANCE.toEncryptedBytes(EncKey.get(), scenario);
                    } else if (modFile.getName().endsWith(".aem")) {
                        fileContent = FileUtil.toBytes(modFile);
                    }

                    if (fileContent != null) {
                        FileHolder fileHolder = new FileHolder();
                        fileHolder.name = modFile.getName();
                        fileHolder.content = fileContent;
                        fileHolders.add(fileHolder);
                    }
                }
            }
        }
        return fileHolders.toArray(new FileHolder[0]);
    }

    /**
     * Here workspace is the mod directory itself, and index.json is parsed as plain JSON.
     */
    public static ZetModIndex readWorkspaceModIndex(File workspace, ZetJsonAdapter json) throws IOException {
        File indexFile = FileUtil.getSubFile(workspace, "index.json");
        InputStreamReader reader = new InputStreamReader(new FileInputStream(indexFile), StandardCharsets.UTF_8);
        try {
            return json.fromJson(reader, ZetModIndex.class);
        } finally {
            IOUtil.close(reader);
        }
    }

    /**
     * Here workspace is the parent that holds <code>/index.json; that directory must already
     * exist, because none is created. The file is overwritten with the index as JSON.
     */
    public static void updateWorkspaceIndex(ZetModIndex index,
                                            File workspace, ZetJsonAdapter json) throws IOException {
        File indexFile = getEntryFile(workspace, index.code + File.separator + "index.json");
        OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(indexFile), StandardCharsets.UTF_8);
        writer.write(json.toJson(index));
        IOUtil.close(writer);
    }

    /**
     * Resolves child under base and compares canonical paths, so a name with .. or a symbolic link
     * leading outside base raises IOException; for example, a child of ../x under /mods resolves
     * to /x, which lacks the /mods/ prefix.
     */
    private static File getEntryFile(File base, String child) throws IOException {
        File entry = FileUtil.getSubFile(base, child);
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps a sibling such as /mods2 from matching the /mods prefix.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!entry.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target directory: " + child);
        }
        return entry;
    }

}
