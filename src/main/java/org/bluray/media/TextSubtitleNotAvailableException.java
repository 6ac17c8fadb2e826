/*
 * Checked exception with a reason message, declared by the subtitle style methods of
 * SubtitlingControl.
 */
package org.bluray.media;

public class TextSubtitleNotAvailableException extends Exception {

    public TextSubtitleNotAvailableException(String reason) {
        super(reason);
    }
}
