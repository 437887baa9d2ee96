/*
 * Ves serializer extended with helpers: a round-trip copy, encrypted forms built on EncryptedIO
 * streams, and Base64 text. Every object written through writeObject is prefixed with a fixed int
 * marker. readObject checks that marker before decoding and rejects input without it, so data
 * serialized without the marker cannot be read back here.
 */
package net.albetix.zet.engine;

import com.badlogic.gdx.utils.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.albetix.ves.Ves;
import net.albetix.ves.VesException;
import net.albetix.ves.VesInputStream;
import net.albetix.ves.VesOutputStream;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.ZetShellCode;

public class ZetVes extends Ves {

    public static final ZetVes INSTANCE = new ZetVes();

    public <T> T copy(T object, Class<T> clazz) {
        // A null object returns null. Anything else is serialized and then deserialized into
        // clazz.
        if (object == null) return null;
        return fromBytes(toBytes(object), clazz);
    }

    public <T> T fromEncryptedBytes(byte[] key, byte[] bytes, Class<T> clazz) throws ZetSharedException {
        return fromEncryptedStream(key, new ByteArrayInputStream(bytes), clazz);
    }

    public <T> T fromEncryptedStream(byte[] key, InputStream stream, Class<T> clazz) throws ZetSharedException {
        // The key is passed unchanged to EncryptedIO, which wraps the stream before Ves decodes
        // it.
        InputStream input = EncryptedIO.getInputStream(key, stream);
        return fromStream(input, clazz);
    }

    public byte[] toEncryptedBytes(byte[] key, Object object) throws ZetSharedException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream output = EncryptedIO.getOutputStream(key, baos);
            toStream(output, object);
            // The stream is closed before baos is read, so the wrapping stream writes out any
            // bytes it still holds.
            output.close();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new ZetSharedException(ZetShellCode.IO, e);
        }
    }

    public <T> T fromBase64(String string, Class<T> clazz) {
        try {
            return fromBytes(Base64Coder.decode(string), clazz);
        } catch (VesException e) {
            throw e;
        } catch (Exception e) {
            throw new VesException(e.getMessage(), e);
        }
    }

    public String toBase64(Object obj) {
        try {
            return String.valueOf(Base64Coder.encode(toBytes(obj)));
        } catch (VesException e) {
            throw e;
        } catch (Exception e) {
            throw new VesException(e.getMessage(), e);
        }
    }

    @Override
    protected void writeObject(VesOutputStream stream, Object obj) throws IOException {
        // stream marker, checked by readObject
        stream.writeInt(365703);
        super.writeObject(stream, obj);
    }

    @Override
    protected <T> T readObject(VesInputStream stream, Class<T> clazz) throws IOException {
        // A marker mismatch stops decoding immediately with a VesException, before the base
        // decoder runs.
        if (stream.readInt() == 365703) {
            return super.readObject(stream, clazz);
        } else {
            throw new VesException("LSS");
        }
    }
}
