/*
 * Checked exception carrying an integer code, optionally wrapping the underlying cause that
 * triggered it.
 */
package net.albetix.zet.gui.network;

public class NetworkException extends Exception {

    public final int code;

    public NetworkException(int code) {
        this.code = code;
    }

    public NetworkException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
