package org.dvb.dsmcc;

import java.io.IOException;

/**
 * The object is not loaded.
 */
public class NotLoadedException extends IOException {

    public NotLoadedException() {
    }

    public NotLoadedException(String message) {
        super(message);
    }
}
