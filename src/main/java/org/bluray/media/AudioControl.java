package org.bluray.media;

import org.davic.media.LanguageControl;

/**
 * Selects an audio stream of the playing playlist by language or by stream number.
 */
public interface AudioControl extends LanguageControl {

    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;

    int[] listAvailableStreamNumbers();

    int getCurrentStreamNumber();
}
