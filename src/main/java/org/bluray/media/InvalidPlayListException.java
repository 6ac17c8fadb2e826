package org.bluray.media;

import java.io.IOException;

/**
 * The locator names a playlist that is not on the disc or not allowed in the current title.
 */
public class InvalidPlayListException extends IOException {

    public InvalidPlayListException(String reason) {
        super(reason);
    }
}
