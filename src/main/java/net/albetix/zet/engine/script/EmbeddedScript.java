/*
 * Runs a script file inside a Rhino JavaScript engine and lets the caller read its variables and
 * call its functions. A Context is opened per thread by enter and closed by exit. evaluate,
 * invokeFunction and cx all need enter to have been called on the same thread first, and throw
 * otherwise. evaluate builds a fresh scope whose prototype is a caller-supplied shared scope, and
 * the script's top-level definitions land in that new scope. bind, unbind, checkValue, getValue
 * and invokeFunction then work on that scope until reset clears it.
 */
package net.albetix.zet.engine.script;

import net.albetix.zet.engine.ZetCoreCode;
import net.albetix.zet.engine.ZetCoreException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class EmbeddedScript {

    /**
     * Held per thread because a Rhino Context is tied to the thread that entered it.
     */
    private static final ThreadLocal<Context> context = new ThreadLocal<>();

    /**
     * Later calls on the same thread return the existing Context, so optimize only counts on the
     * first call before an exit. true selects level 3 and false selects -1, Rhino's interpreted
     * mode.
     */
    public static Context enter(boolean optimize) {
        if (context.get() == null) {
            Context cx = Context.enter();
            cx.setOptimizationLevel(optimize ? 3 : -1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            context.set(cx);
        }
        return context.get();
    }

    /**
     * Does nothing when this thread has no Context. The ThreadLocal is cleared before Context.exit
     * runs.
     */
    public static void exit() {
        if (context.get() != null) {
            context.set(null);
            Context.exit();
        }
    }

    private Scriptable scope;
    private String filename;

    public EmbeddedScript() {
    }

    public void reset() {
        if (scope != null) scope.setPrototype(null);
        scope = null;
        filename = null;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * The shared scope is passed as the parent object and also set as prototype, while the parent
     * scope is set to null so the new scope acts as a top-level scope. On any failure both scope
     * and filename are cleared before the error is wrapped in a ZetCoreException.
     */
    public void evaluate(ScriptReadable scr, Scriptable shared) {
        Context cx = cx();
        scope = cx.newObject(shared);
        scope.setPrototype(shared);
        scope.setParentScope(null);
        filename = scr.filename();
        try {
            cx.evaluateReader(scope, scr.read(), scr.filename(), 1, null);
        } catch (Exception e) {
            scope = null;
            filename = null;
            throw new ZetCoreException(ZetCoreCode.SCRIPT, "Failed to evaluate " + scr.filename(), e);
        }
    }

    /**
     * Needs a prior successful evaluate. The Java object is wrapped by Context.javaToJS before it
     * is stored.
     */
    public void bind(String name, Object o) {
        scope.put(name, scope, Context.javaToJS(o, scope));
    }

    public void unbind(String name) {
        if (scope != null) scope.delete(name);
    }

    public boolean checkValue(String name) {
        Object o = scope.get(name, scope);
        return o != null && o != Scriptable.NOT_FOUND && !(o instanceof Function);
    }

    public EmbeddedValue getValue(String name) {
        Object o = scope.get(name, scope);
        if (o == null || o == Scriptable.NOT_FOUND || (o instanceof Function)) return null;
        else return new EmbeddedValue(o);
    }

    /**
     * A missing name or a non-function value yields an EmbeddedValue holding null instead of an
     * error. The scope serves as both the call scope and this.
     */
    public EmbeddedValue invokeFunction(String name, Object... args) {
        Object o = scope.get(name, scope);
        if (o instanceof Function function) {
            try {
                Object result = function.call(cx(), scope, scope, args);
                return new EmbeddedValue(result);
            } catch (Exception e) {
                throw new ZetCoreException(ZetCoreCode.SCRIPT, "Failed to invoke function: " + name, e);
            }
        } else {
            return new EmbeddedValue(null);
        }
    }

    /**
     * Returns this thread's Context, or throws if enter has not been called.
     */
    private Context cx() {
        Context cx = context.get();
        if (cx != null) return cx;
        else throw new ZetCoreException(ZetCoreCode.SCRIPT, "CNE");
    }
}
