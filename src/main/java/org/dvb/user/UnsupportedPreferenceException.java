package org.dvb.user;

/**
 * Thrown when a preference the platform does not keep is written.
 */
public class UnsupportedPreferenceException extends Exception {

    public UnsupportedPreferenceException() {
    }

    public UnsupportedPreferenceException(String message) {
        super(message);
    }
}
