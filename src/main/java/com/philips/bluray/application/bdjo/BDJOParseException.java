package com.philips.bluray.application.bdjo;

/** A BDJO file whose content breaks the format. */
public class BDJOParseException extends Exception {
    public BDJOParseException(String message) {
        super(message);
    }
}
