/*
 * Holds a script's name and encrypted bytes in memory and hands out readers over them. Each call
 * to read builds a new ScriptReader with its own stream over the same bytes. That reader decrypts
 * with the shared key and reports a fallback name when none is set.
 */
package net.albetix.zet.gui.util;

import java.io.ByteArrayInputStream;
import java.io.Reader;

import net.albetix.zet.engine.script.ScriptReadable;
import net.albetix.zet.shared.EncKey;
import net.albetix.zet.shared.EncryptedIO;
import net.albetix.zet.shared.ZetSharedException;

public class ScriptCache {

    public String filename;
    public byte[] bytes;

    public ScriptReadable read() {
        return new ScriptReader(filename, bytes);
    }

    private static class ScriptReader implements ScriptReadable {

        private final ByteArrayInputStream input;
        private final String filename;

        private ScriptReader(String filename, byte[] bytes) {
            this.filename = filename;
            this.input = new ByteArrayInputStream(bytes);
        }

        @Override
        public String filename() {
            return filename == null ? "undefined" : filename;
        }

        @Override
        public Reader read() {
            try {
                return EncryptedIO.getReader(EncKey.get(), input);
            } catch (ZetSharedException e) {
                // A decryption failure is reported as a null reader rather than as an exception.
                return null;
            }
        }

    }

}
