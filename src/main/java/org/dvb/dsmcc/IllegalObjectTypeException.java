package org.dvb.dsmcc;

import java.io.IOException;

/**
 * The object is not of the type the request needs.
 */
public class IllegalObjectTypeException extends IOException {

    public IllegalObjectTypeException() {
    }

    public IllegalObjectTypeException(String message) {
        super(message);
    }
}
