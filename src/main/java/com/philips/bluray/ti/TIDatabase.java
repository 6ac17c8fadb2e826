package com.philips.bluray.ti;

import java.util.ArrayList;
import java.util.List;

/**
 * The title information of the disc in the player, asked from the firmware at title selection:
 * the titles (BDMV/index.bdmv) and the playlists with their items, streams and marks
 * (BDMV/PLAYLIST/*.mpls).
 */
public class TIDatabase {

    private static final TIDatabase instance = new TIDatabase();

    /** Locator tags of the stream kinds in the firmware's answer: video, audio, subtitles. */
    static final String[] KINDS = { "V1", "A1", "P" };

    private TitleImpl[] titles = new TitleImpl[0];
    private List playLists = new ArrayList();

    private TIDatabase() {
    }

    public static TIDatabase getInstance() {
        return instance;
    }

    /** Reads the title information of the disc again. */
    public synchronized void init() {
        int[] t = nGetTitles();
        int[] ids = nGetPlayListIds();
        List list = new ArrayList();
        for (int i = 0; ids != null && i < ids.length; i++) {
            int[] pl = nGetPlayList(ids[i]);
            if (pl != null) {
                list.add(readPlayList(ids[i], pl));
            }
        }
        playLists = list;
        titles = new TitleImpl[t == null ? 0 : t.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = new TitleImpl(t[i]);
        }
    }

    /** Forgets the title information, e.g. when the disc changes. */
    public synchronized void clear() {
        titles = new TitleImpl[0];
        playLists = new ArrayList();
    }

    synchronized TitleImpl[] getTitles() {
        return (TitleImpl[]) titles.clone();
    }

    synchronized List getPlayLists() {
        return playLists;
    }

    /**
     * The answer is {playbackType, items, per item {streams, per stream {kind, number, language}},
     * marks, per mark {playItemId}}, kind indexing KINDS and language packed like PSR 16.
     */
    private static PlayListImpl readPlayList(int id, int[] a) {
        int p = 0;
        int type = a[p++];
        PlayItemImpl[] items = new PlayItemImpl[a[p++]];
        for (int i = 0; i < items.length; i++) {
            TitleComponentImpl[] comps = new TitleComponentImpl[a[p++]];
            for (int c = 0; c < comps.length; c++, p += 3) {
                comps[c] = new TitleComponentImpl(id, i, KINDS[a[p]], a[p + 1], unpack(a[p + 2]));
            }
            items[i] = new PlayItemImpl(id, i, comps);
        }
        PlayListMarkImpl[] marks = new PlayListMarkImpl[a[p++]];
        for (int m = 0; m < marks.length; m++) {
            marks[m] = new PlayListMarkImpl(m, a[p++]);
        }
        return new PlayListImpl(id, type, items, marks);
    }

    private static String unpack(int code) {
        StringBuffer s = new StringBuffer();
        for (int shift = 24; shift >= 0; shift -= 8) {
            int b = (code >>> shift) & 0xff;
            if (b != 0) {
                s.append((char) b);
            }
        }
        return s.toString();
    }

    /** The numbers of the titles, top menu (0) and first play (65535) the disc has. */
    private static native int[] nGetTitles();

    private static native int[] nGetPlayListIds();

    /** The playlist in the form readPlayList takes, or null when it is missing or unreadable. */
    private static native int[] nGetPlayList(int id);
}
