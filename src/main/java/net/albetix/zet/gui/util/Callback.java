/*
 * Single no-argument action, used here as confirm and cancel handlers.
 */
package net.albetix.zet.gui.util;

public interface Callback {

    void call();

}
