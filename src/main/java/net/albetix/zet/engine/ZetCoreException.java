/*
 * Unchecked engine error tagged with a ZetCoreCode. toString gives the class name, then the code
 * in brackets, then the message, or only the class name when there is no message.
 */
package net.albetix.zet.engine;

public class ZetCoreException extends RuntimeException {

    public final ZetCoreCode code;

    public ZetCoreException(ZetCoreCode code) {
        this.code = code;
    }

    public ZetCoreException(ZetCoreCode code, String message) {
        super(message);
        this.code = code;
    }

    public ZetCoreException(ZetCoreCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    @Override
    public String toString() {
        String s = getClass().getName();
        String message = getLocalizedMessage();
        return (message != null) ? (s + ": [" + code.toString() + "] " + message) : s;
    }
}
