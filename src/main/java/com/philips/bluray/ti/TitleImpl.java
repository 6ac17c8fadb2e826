/*
 * A disc title known only by its number, with a locator holding that number in hexadecimal. Its
 * playlists come from the title information database, narrowed to those the title context lists
 * when this title is current and lacks access to all.
 */
package com.philips.bluray.ti;

import com.philips.bluray.ti.selection.TitleContextImpl;

import java.util.ArrayList;
import java.util.List;

import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.davic.net.InvalidLocatorException;

/**
 * A title of the disc. The current title has the playlists its title context makes available
 * (from its BDJO); any other title has all playlists of the disc.
 */
public class TitleImpl implements Title {

    private int number;

    TitleImpl(int number) {
        this.number = number;
    }

    public int getTitleNumber() {
        return number;
    }

    public String getName() {
        return "Title " + number;
    }

    public Locator getLocator() {
        try {
            return new BDLocator("bd://" + Integer.toHexString(number));
        } catch (InvalidLocatorException e) {
            return null;
        }
    }

    public PlayList[] getPlayLists() {
        List all = TIDatabase.getInstance().getPlayLists();
        TitleContextImpl context = SIUtil.getInstance().getTitleContext();
        // With no context, with another title current, or with access to all, every playlist known
        // to the database is returned.
        if (context == null || context.getTitleNumber() != number || context.isAllPlaylistsAvailable()) {
            return (PlayList[]) all.toArray(new PlayList[all.size()]);
        }
        List available = context.getAvailablePlaylists();
        List result = new ArrayList();
        // A playlist is kept once if any available locator has its id, and the database order is
        // preserved.
        for (int i = 0; i < all.size(); i++) {
            PlayListImpl pl = (PlayListImpl) all.get(i);
            for (int a = 0; a < available.size(); a++) {
                if (((BDLocator) available.get(a)).getPlayListId() == pl.getId()) {
                    result.add(pl);
                    break;
                }
            }
        }
        return (PlayList[]) result.toArray(new PlayList[result.size()]);
    }

    public String toString() {
        return getName();
    }
}
