package org.dvb.dsmcc;

import java.io.IOException;

/**
 * The named or numbered stream event is not one of the stream's events.
 */
public class UnknownEventException extends IOException {

    public UnknownEventException() {
    }

    public UnknownEventException(String message) {
        super(message);
    }
}
