/*
 * Wraps a value returned from a script and converts it to a Java type when it is read.
 */
package net.albetix.zet.engine.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;

public class EmbeddedValue {

    private final Object result;

    EmbeddedValue(Object result) {
        this.result = result;
    }

    /**
     * Returns def when the wrapped value is null, or when Rhino cannot convert it to the requested
     * type.
     */
    public <T> T get(Class<T> type, T def) {
        if (result == null) return def;
        try {
            return (T) Context.jsToJava(result, type);
        } catch (EvaluatorException e) {
            return def;
        }
    }
}
