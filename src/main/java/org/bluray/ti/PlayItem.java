package org.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.SIRetrievable;

/**
 * A play item of a playlist.
 */
public interface PlayItem extends SIRetrievable {

    Locator getLocator();

    TitleComponent[] getComponents();
}
