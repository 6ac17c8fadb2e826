/*
 * LanguageControl for subtitles, plus a switch to turn subtitling on or off.
 */
package org.davic.media;

public interface SubtitlingLanguageControl extends LanguageControl {

    boolean isSubtitlingOn();

    boolean setSubtitling(boolean on);
}
