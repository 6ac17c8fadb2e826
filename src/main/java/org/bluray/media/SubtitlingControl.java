/*
 * Combines SubtitlingLanguageControl and SubtitlingEventControl and adds selection by stream
 * number, a PiP subtitle mode and text subtitle styles. Stream selection throws
 * StreamNotAvailableException, style access throws TextSubtitleNotAvailableException or
 * SubtitleStyleNotAvailableException, and getCurrentSubtitleType reports the coding as a
 * CodingType.
 */
package org.bluray.media;

import org.bluray.ti.CodingType;
import org.davic.media.SubtitlingLanguageControl;
import org.dvb.media.SubtitlingEventControl;

public interface SubtitlingControl extends SubtitlingLanguageControl, SubtitlingEventControl {

    boolean isPipSubtitleMode();

    boolean setPipSubtitleMode(boolean mode);

    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;

    int[] listAvailableStreamNumbers();

    int getCurrentStreamNumber();

    void selectSubtitle(int subtitleNum) throws StreamNotAvailableException;

    void setSubtitleStyle(int styleNum) throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;

    CodingType getCurrentSubtitleType();

    int getSubtitleStyle() throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;
}
