/*
 * Checked exception whose only state is the reason handed to Exception.
 */
package org.bluray.media;

public class StreamNotAvailableException extends Exception {

    public StreamNotAvailableException(String reason) {
        super(reason);
    }
}
