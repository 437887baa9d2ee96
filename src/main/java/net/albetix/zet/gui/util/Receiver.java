/*
 * Callback that accepts one value of type T.
 */
package net.albetix.zet.gui.util;

public interface Receiver<T> {

    void receive(T object);

}
