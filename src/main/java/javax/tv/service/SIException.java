package javax.tv.service;

/**
 * Thrown when information cannot be given.
 */
public class SIException extends Exception {

    public SIException() {
    }

    public SIException(String reason) {
        super(reason);
    }
}
