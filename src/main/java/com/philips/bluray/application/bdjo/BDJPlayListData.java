/*
 * Carries a title's playlist access as given: the access-to-all flag, the flag to autostart the
 * first playlist, and the list of playlist file names.
 */
package com.philips.bluray.application.bdjo;

import java.util.List;

/** The playlists a title may play, from the table of accessible playlists. */
public class BDJPlayListData {
    private final boolean accessToAll;
    private final boolean autostartFirstPlayList;
    /**
     * A raw list whose element type is not fixed here; the getter hands out this same list, not a
     * copy.
     */
    private final List playLists;

    public BDJPlayListData(boolean accessToAll, boolean autostartFirstPlayList, List playLists) {
        this.accessToAll = accessToAll;
        this.autostartFirstPlayList = autostartFirstPlayList;
        this.playLists = playLists;
    }

    public boolean getAccessToAllFlag() {
        return accessToAll;
    }

    public boolean getAutostartFirstPlayListFlag() {
        return autostartFirstPlayList;
    }

    public List getListOfPlayListFileName() {
        return playLists;
    }
}
