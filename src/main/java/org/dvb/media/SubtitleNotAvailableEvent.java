/*
 * Event object telling subtitle listeners that subtitles are not available.
 */
package org.dvb.media;

import java.util.EventObject;

public class SubtitleNotAvailableEvent extends EventObject {

    public SubtitleNotAvailableEvent(Object source) {
        super(source);
    }
}
