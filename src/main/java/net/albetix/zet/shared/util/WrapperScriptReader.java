/*
 * Adapts a filename and an input stream to ScriptReadable; each read() call wraps the same stream
 * in a new reader that uses the platform default charset.
 */
package net.albetix.zet.shared.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import net.albetix.zet.engine.script.ScriptReadable;

public class WrapperScriptReader implements ScriptReadable {

    private final String filename;

    private final InputStream input;

    public WrapperScriptReader(String filename, InputStream input) {
        this.filename = filename;
        this.input = input;
    }

    @Override
    public String filename() {
        return filename;
    }

    @Override
    public Reader read() {
        return new InputStreamReader(input);
    }

}
