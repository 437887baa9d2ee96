/*
 * Static helpers that turn strings and files into byte arrays or text, and that encrypt strings
 * under the shared key through EncryptedIO. Text is always handled as UTF-8, and raw file reads
 * are limited in size.
 */
package net.albetix.zet.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;

public class FileUtil {

    /**
     * Joins by string concatenation, adding a separator only when the parent's absolute path lacks
     * a trailing one; the child is not normalized, so it may contain further separators or dots.
     */
    public static File getSubFile(File parent, String child) {
        String parentPath = parent.getAbsolutePath();
        if (!parentPath.endsWith(File.separator)) {
            parentPath += File.separator;
        }
        return new File(parentPath + child);
    }

    public static byte[] toBytes(String str) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(bao, StandardCharsets.UTF_8);
        char[] chars = str.toCharArray();
        writer.write(chars, 0, chars.length);
        writer.flush();
        writer.close();
        return bao.toByteArray();
    }

    /**
     * Returns the whole file only when it is at most 256 KiB (262144 bytes); larger files yield
     * null instead of an exception, so callers must check for null.
     */
    public static byte[] toBytes(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        long len = raf.length();
        if (len <= 256L * 1024) {
            byte[] bytes = new byte[(int)len];
            raf.readFully(bytes);
            raf.close();
            return bytes;
        } else {
            raf.close();
            return null;
        }
    }

    /**
     * Uses the key from EncKey.get() as the default.
     */
    public static byte[] toEncryptedBytes(String str) throws ZetSharedException {
        return toEncryptedBytes(str, EncKey.get());
    }

    public static byte[] toEncryptedBytes(String str, byte[] encKey) throws ZetSharedException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        EncryptedIO.writeString(encKey, str, bao);
        return bao.toByteArray();
    }

    /**
     * Decodes the file as UTF-8, appending 256-char chunks until read returns -1.
     */
    public static String toString(File file) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        int length;
        char[] buffer = new char[256];
        while ((length = reader.read(buffer)) != -1) {
            stringBuilder.append(buffer, 0, length);
        }
        IOUtil.close(reader);
        return stringBuilder.toString();
    }

}
