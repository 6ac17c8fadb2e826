/*
 * Control through which subtitle listeners are added and removed.
 */
package org.dvb.media;

import javax.media.Control;

public interface SubtitlingEventControl extends Control {

    void addSubtitleListener(SubtitleListener listener);

    void removeSubtitleListener(SubtitleListener listener);
}
