/*
 * Callback interface through which the engine reports state changes, submitted events, focus,
 * dialog, objective and log requests, and the end of unit operations and processing.
 */
package net.albetix.zet.engine;

public interface ZetListener {

    void onStateChanged();

    void onEventSubmitted(ZetEvent e);

    void onMapFocusRequested(int x, int y, boolean focusAtCenter);

    void onDialogMessageSubmitted();

    void onObjectivesRequested();

    void onLogRequested(String message);

    void onUnitOperationFinished();

    void onProcessingFinished();

}
