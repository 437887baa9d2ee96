/*
 * Callback pair for AsyncTask: onSuccess receives the value from execute, and onFail receives an
 * integer error code.
 */
package net.albetix.zet.gui.util.concurrent;

public interface ResultHandler<T> {

    public void onSuccess(T result);

    public void onFail(int reason);

}
