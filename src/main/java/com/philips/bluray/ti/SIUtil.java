package com.philips.bluray.ti;

import com.philips.bluray.ti.selection.TitleContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.PlayList;
import org.bluray.ti.TitleComponent;

/**
 * Finds titles, playlists, play items, marks and streams in the title information, and what is
 * current: the title of the title context, and per the player registers PSR 6 the playlist,
 * PSR 5 the play item and PSR 2 the subtitle stream.
 * Lookups in a missing parent give null.
 */
public class SIUtil {

    private static final SIUtil instance = new SIUtil();

    private SIUtil() {
    }

    public static SIUtil getInstance() {
        return instance;
    }

    public void checkIfLocatorIsBDLocator(Locator locator) throws InvalidLocatorException {
        if (!(locator instanceof BDLocator)) {
            throw new InvalidLocatorException(locator, "Not a BD locator");
        }
    }

    public TitleImpl[] getAllTitles() {
        return TIDatabase.getInstance().getTitles();
    }

    public TitleImpl getTitle(int number) {
        TitleImpl[] titles = getAllTitles();
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].getTitleNumber() == number) {
                return titles[i];
            }
        }
        return null;
    }

    public PlayListImpl getPlayList(TitleImpl title, int id) {
        return title == null ? null : find(Arrays.asList(title.getPlayLists()), id);
    }

    public PlayListImpl getPlayList(int id) {
        return find(TIDatabase.getInstance().getPlayLists(), id);
    }

    private static PlayListImpl find(List playLists, int id) {
        for (int i = 0; i < playLists.size(); i++) {
            if (((PlayList) playLists.get(i)).getId() == id) {
                return (PlayListImpl) playLists.get(i);
            }
        }
        return null;
    }

    public PlayItemImpl getPlayItem(PlayListImpl playList, int id) {
        return playList == null ? null : playList.getPlayItem(id);
    }

    public PlayListMarkImpl getPlayListMark(PlayListImpl playList, int id) {
        return playList == null ? null : playList.getMark(id);
    }

    public TitleComponent getTitleComponent(PlayItemImpl playItem, String tag) {
        return playItem == null ? null : playItem.getComponent(tag);
    }

    /** One locator per component tag, each with the other parts of the given one. */
    public BDLocator[] splitUpBDLocator(BDLocator locator) {
        String[] tags = locator.getComponentTags();
        String base = locator.toExternalForm();
        for (int i = 0; i < tags.length; i++) {
            base = base.replaceFirst("\\." + tags[i], "");
        }
        List result = new ArrayList();
        for (int i = 0; i < tags.length; i++) {
            try {
                result.add(new BDLocator(base + "." + tags[i]));
            } catch (org.davic.net.InvalidLocatorException e) {
                // cannot happen: the parts came from a valid locator
            }
        }
        return (BDLocator[]) result.toArray(new BDLocator[result.size()]);
    }

    /** The context of the current title, or null. */
    TitleContextImpl getTitleContext() {
        ServiceContext[] contexts = ServiceContextFactory.getInstance().getServiceContexts();
        return contexts.length > 0 ? (TitleContextImpl) contexts[0] : null;
    }

    public int getCurrentTitleNumber() {
        TitleContextImpl context = getTitleContext();
        return context == null ? -1 : context.getTitleNumber();
    }

    public int getCurrentPlayListId() {
        return RegisterAccess.getInstance().getPSR(6);
    }

    public int getCurrentSubtitlingStreamId() {
        return RegisterAccess.getInstance().getPSR(2) & 0xfff;
    }

    /** The streams of the current play item. */
    public List getCurrentTitleComponents() {
        PlayItemImpl item = getPlayItem(getPlayList(getCurrentPlayListId()), RegisterAccess.getInstance().getPSR(5));
        return item == null ? new ArrayList() : Arrays.asList(item.getComponents());
    }
}
