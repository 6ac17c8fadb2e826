/*
 * Checked exception for language selection the caller may not perform.
 */
package org.davic.media;

public class NotAuthorizedException extends Exception {

    public NotAuthorizedException(String reason) {
        super(reason);
    }
}
