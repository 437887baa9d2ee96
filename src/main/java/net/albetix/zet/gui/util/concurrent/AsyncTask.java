/*
 * Runs a unit of work through the application and delivers its outcome to an optional
 * ResultHandler. make stores the handler and posts the task with postAsync. run then calls execute
 * and posts a SuccessHandle or FailHandle with postSync, which calls onSuccess or onFail only if a
 * handler was given. Exceptions become integer codes: shared and core exceptions supply
 * code.value, network exceptions supply code, and anything else is printed and reported as the
 * unknown shell code.
 */
package net.albetix.zet.gui.util.concurrent;

import net.albetix.zet.engine.ZetCoreException;
import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.network.NetworkException;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.ZetShellCode;

public abstract class AsyncTask<T> implements Runnable {

    protected final ZetApplication context;

    /**
     * Set by make and read later by run, so calling make again before the task runs replaces the
     * handler the result goes to.
     */
    private ResultHandler<T> handler;

    public AsyncTask(ZetApplication context) {
        this.context = context;
        this.handler = null;
    }

    public void make() {
        make(null);
    }

    public void make(ResultHandler<T> handler) {
        this.handler = handler;
        context.postAsync(this);
    }

    /**
     * Its return value reaches onSuccess, and a thrown exception reaches onFail as a code.
     */
    public abstract T execute() throws Exception;

    @Override
    public void run() {
        try {
            T result = execute();
            context.postSync(new SuccessHandle<>(result, handler));
        } catch (ZetSharedException ex) {
            context.postSync(new FailHandle<T>(ex.code.value, handler));
        } catch (ZetCoreException ex) {
            context.postSync(new FailHandle<T>(ex.code.value, handler));
        } catch (NetworkException ex) {
            context.postSync(new FailHandle<T>(ex.code, handler));
        } catch (Exception ex) {
            context.printException(ex);
            context.postSync(new FailHandle<T>(ZetShellCode.UNKNOWN.value, handler));
        }
    }

    private static class SuccessHandle<T> implements Runnable {

        private final T result;
        private final ResultHandler<T> handler;

        private SuccessHandle(T result, ResultHandler<T> handler) {
            this.result = result;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (handler != null) {
                handler.onSuccess(result);
            }
        }
    }

    private static class FailHandle<T> implements Runnable {

        private final int code;
        private final ResultHandler<T> handler;

        private FailHandle(int code, ResultHandler<T> handler) {
            this.code = code;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (handler != null) {
                handler.onFail(code);
            }
        }
    }
}
