/*
 * Wraps streams so that data is encrypted or decrypted with DES in CBC mode with PKCS5 padding,
 * using the caller's key as both the DES key and the IV. The byte-stream wrappers are the base,
 * the reader and writer add UTF-8 text on top, and readString and writeString drive them for whole
 * strings. Security errors become ZetSharedException with CIPHER, and I/O errors become
 * ZetSharedException with IO.
 */
package net.albetix.zet.shared;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedIO {

    /**
     * The cipher is built here, so a bad key fails on this call rather than on the first read.
     */
    public static CipherInputStream getInputStream(byte[] key, InputStream inStream) throws ZetSharedException {
        try {
            return new CipherInputStream(inStream, getCipher(key, Cipher.DECRYPT_MODE));
        } catch (GeneralSecurityException gse) {
            throw new ZetSharedException(ZetShellCode.CIPHER, gse);
        }
    }

    public static CipherOutputStream getOutputStream(byte[] key, OutputStream outStream) throws ZetSharedException {
        try {
            return new CipherOutputStream(outStream, getCipher(key, Cipher.ENCRYPT_MODE));
        } catch (GeneralSecurityException gse) {
            throw new ZetSharedException(ZetShellCode.CIPHER, gse);
        }
    }

    public static InputStreamReader getReader(byte[] key, InputStream inStream) throws ZetSharedException {
        return new InputStreamReader(getInputStream(key, inStream), StandardCharsets.UTF_8);
    }

    public static OutputStreamWriter getWriter(byte[] key, OutputStream outStream) throws ZetSharedException {
        return new OutputStreamWriter(getOutputStream(key, outStream), StandardCharsets.UTF_8);
    }

    public static String readString(byte[] key, byte[] data) throws ZetSharedException {
        return readString(key, new ByteArrayInputStream(data));
    }

    public static String readString(byte[] key, InputStream inStream) throws ZetSharedException {
        try {
            Reader reader = getReader(key, inStream);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[256];
            // Reads 256 chars at a time until the end of the stream; the cipher stream strips the
            // padding from the final block.
            for (int read; (read = reader.read(buffer)) != -1; ) {
                builder.append(buffer, 0, read);
            }
            // Closing the reader also closes the wrapped input stream.
            reader.close();
            return builder.toString();
        } catch (IOException ioe) {
            throw new ZetSharedException(ZetShellCode.IO, ioe);
        }
    }

    public static void writeString(byte[] key, String string, OutputStream outStream) throws ZetSharedException {
        try {
            OutputStreamWriter writer = getWriter(key, outStream);
            writer.write(string, 0, string.length());
            // close must run, because CipherOutputStream writes the final padded block only when
            // it is closed; without it the output is cut short.
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
            throw new ZetSharedException(ZetShellCode.IO, ioe);
        }
    }

    /**
     * Collects the ciphertext in memory. With PKCS5 padding its length is the UTF-8 length rounded
     * up to the next multiple of 8, so 5 bytes give 8 and 8 bytes give 16.
     */
    public static byte[] writeStringToBytes(byte[] key, String string) throws ZetSharedException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        writeString(key, string, outputStream);
        return outputStream.toByteArray();
    }

    private static Cipher getCipher(byte[] key, int opMode) throws GeneralSecurityException {
        // DESKeySpec uses the first 8 bytes and throws if fewer are given, while IvParameterSpec
        // takes the whole array, and CBC init rejects an IV that is not 8 bytes long, so the key
        // must be exactly 8 bytes.
        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        IvParameterSpec IV = new IvParameterSpec(key);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(opMode, secretKey, IV);

        return cipher;
    }

}
