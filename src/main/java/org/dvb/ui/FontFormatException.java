package org.dvb.ui;

/** A font file or font index has bad content. */
public class FontFormatException extends Exception {

    public FontFormatException() {
    }

    public FontFormatException(String s) {
        super(s);
    }
}
