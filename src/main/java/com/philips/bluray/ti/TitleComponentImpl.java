/*
 * A stream known by its playlist and play item ids, its kind, number and language. Its tag, BD
 * locator and stream type are all derived from these.
 */
package com.philips.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.navigation.StreamType;

import org.bluray.ti.TitleComponent;

/**
 * A stream of a play item, known by its locator tag ("V1", "A1", "P") and number.
 */
public class TitleComponentImpl implements TitleComponent {

    private int playListId;
    private int playItemId;
    private String kind;
    private int number;
    private String language;

    TitleComponentImpl(int playListId, int playItemId, String kind, int number, String language) {
        this.playListId = playListId;
        this.playItemId = playItemId;
        this.kind = kind;
        this.number = number;
        this.language = language;
    }

    String getTag() {
        // Joins kind and number, e.g. kind "A1" and number 2 give "A1:2", the form
        // PlayItemImpl.getComponent compares against.
        return kind + ":" + number;
    }

    public Locator getLocator() {
        return PlayListImpl.locator("bd://PLAYLIST:" + PlayListImpl.fileName(playListId) + ".ITEM:" + playItemId
                + "." + getTag());
    }

    public StreamType getStreamType() {
        // Only the first letter of the kind decides: "V…" is video, "A…" is audio, and anything
        // else, such as "P", is subtitles.
        return kind.startsWith("V") ? StreamType.VIDEO : kind.startsWith("A") ? StreamType.AUDIO : StreamType.SUBTITLES;
    }

    public int getStreamNumber() {
        return number;
    }

    public String getAssociatedLanguage() {
        return language;
    }

    public String toString() {
        return getTag() + " " + language;
    }
}
