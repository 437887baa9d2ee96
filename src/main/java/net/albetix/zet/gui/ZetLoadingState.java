/*
 * Loading phases in order, each with the progress-bar fraction shown in it.
 */
package net.albetix.zet.gui;

public enum ZetLoadingState {

    Starting(0),
    BeforeLoading(0),
    Loading(0),
    AfterLoading(1.0f),
    Finished(1.0f);

    public final float progress;

    ZetLoadingState(float progress) {
        this.progress = progress;
    }

}
