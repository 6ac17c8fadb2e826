/*
 * Holds one playlist's id, playback type, play items and marks, and gives items and marks out by
 * index. Its static helpers build the five digit file name and the BD locators that the play item
 * and stream classes also use.
 */
package com.philips.bluray.ti;

import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.davic.net.InvalidLocatorException;

/**
 * A playlist read from BDMV/PLAYLIST/nnnnn.mpls.
 */
public class PlayListImpl implements PlayList {

    private int id;
    private int playbackType;
    private PlayItemImpl[] items;
    private PlayListMarkImpl[] marks;

    PlayListImpl(int id, int playbackType, PlayItemImpl[] items, PlayListMarkImpl[] marks) {
        this.id = id;
        this.playbackType = playbackType;
        this.items = items;
        this.marks = marks;
    }

    /** The five digit file name of a playlist id, e.g. "00001". */
    static String fileName(int id) {
        // Padding with four zeros and keeping the last five characters gives 7 → "00007", while
        // 123456 → "0000123456" keeps only "23456".
        String s = "0000" + id;
        return s.substring(s.length() - 5);
    }

    static Locator locator(String s) {
        try {
            return new BDLocator(s);
        } catch (InvalidLocatorException e) {
            // An unparsable string gives null instead of an exception, so every getLocator built
            // on this may return null.
            return null;
        }
    }

    public int getId() {
        return id;
    }

    /** 1 sequential, 2 random, 3 shuffle. */
    public int getPlaybackType() {
        return playbackType;
    }

    public Locator getLocator() {
        return locator("bd://PLAYLIST:" + fileName(id));
    }

    public PlayItem[] getPlayItems() {
        return (PlayItem[]) items.clone();
    }

    PlayItemImpl getPlayItem(int itemId) {
        // Play items are found by array index, which the reader also gives them as id; any id out
        // of range gives null.
        return itemId >= 0 && itemId < items.length ? items[itemId] : null;
    }

    PlayListMarkImpl getMark(int markId) {
        return markId >= 0 && markId < marks.length ? marks[markId] : null;
    }

    public String toString() {
        return "PlayList " + fileName(id);
    }
}
