/*
 * Checked exception with optional reason, declared by AppAttributes.getName(String) for language
 * lookups.
 */
package org.dvb.application;

public class LanguageNotAvailableException extends Exception {
    public LanguageNotAvailableException() {
    }

    public LanguageNotAvailableException(String reason) {
        super(reason);
    }
}
