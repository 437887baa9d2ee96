/*
 * Supplies a script's name and a Reader over its source to EmbeddedScript.evaluate.
 */
package net.albetix.zet.engine.script;

import java.io.Reader;

public interface ScriptReadable {

    String filename();

    Reader read();

}
