/*
 * Unchecked exception for bad data, unsupported types, and wrapped I/O or reflection failures.
 */
package net.albetix.ves;

public class VesException extends RuntimeException {

    public VesException(String message) {
        super(message);
    }

    public VesException(String message, Throwable ex) {
        super(message, ex);
    }

}
