package org.davic.net;

/**
 * Thrown when a locator string cannot be parsed.
 */
public class InvalidLocatorException extends Exception {

    public InvalidLocatorException() {
    }

    public InvalidLocatorException(String reason) {
        super(reason);
    }
}
