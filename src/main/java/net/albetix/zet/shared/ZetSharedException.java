/*
 * Checked exception for the shared layer that tags every failure with a ZetShellCode.
 */
package net.albetix.zet.shared;

public class ZetSharedException extends Exception {

    public final ZetShellCode code;

    public ZetSharedException(ZetShellCode code) {
        this.code = code;
    }

    public ZetSharedException(ZetShellCode code, String message) {
        super(message);
        this.code = code;
    }

    public ZetSharedException(ZetShellCode code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    /**
     * Gives the class name, then the code in brackets, then the message. When there is no message,
     * only the class name appears and the code is left out.
     */
    @Override
    public String toString() {
        String s = getClass().getName();
        String message = getLocalizedMessage();
        return (message != null) ? s + ": [" + code.toString() + "] " + message : s;
    }

}
