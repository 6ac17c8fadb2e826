package org.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.SIRetrievable;
import javax.tv.service.navigation.StreamType;

/**
 * An elementary stream of a play item: video, audio or subtitles.
 */
public interface TitleComponent extends SIRetrievable {

    Locator getLocator();

    StreamType getStreamType();

    int getStreamNumber();

    String getAssociatedLanguage();
}
