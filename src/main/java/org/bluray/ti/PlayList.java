package org.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.SIRetrievable;

/**
 * A playlist of the disc (BDMV/PLAYLIST/nnnnn.mpls).
 */
public interface PlayList extends SIRetrievable {

    int getId();

    Locator getLocator();

    PlayItem[] getPlayItems();
}
