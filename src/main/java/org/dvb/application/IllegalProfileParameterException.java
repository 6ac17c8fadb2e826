/*
 * Checked exception with optional reason, declared by AppAttributes.getVersions for profile
 * lookups.
 */
package org.dvb.application;

public class IllegalProfileParameterException extends Exception {
    public IllegalProfileParameterException() {
    }

    public IllegalProfileParameterException(String reason) {
        super(reason);
    }
}
