/*
 * Checked exception carrying just a reason message, declared by the subtitle style methods.
 */
package org.bluray.media;

public class SubtitleStyleNotAvailableException extends Exception {

    public SubtitleStyleNotAvailableException(String reason) {
        super(reason);
    }
}
