package org.dvb.ui;

/** No font of the requested name, style and size is available. */
public class FontNotAvailableException extends Exception {

    public FontNotAvailableException(String s) {
        super(s);
    }
}
