package org.dvb.dsmcc;

import java.io.IOException;

/**
 * There are not enough resources to carry out a request.
 */
public class InsufficientResourcesException extends IOException {

    public InsufficientResourcesException() {
    }

    public InsufficientResourcesException(String message) {
        super(message);
    }
}
