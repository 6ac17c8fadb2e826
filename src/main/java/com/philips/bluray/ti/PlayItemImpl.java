package com.philips.bluray.ti;

import javax.tv.locator.Locator;

import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleComponent;

/**
 * A play item of a playlist with the streams of its stream table.
 */
public class PlayItemImpl implements PlayItem {

    private int playListId;
    private int id;
    private TitleComponentImpl[] components;

    PlayItemImpl(int playListId, int id, TitleComponentImpl[] components) {
        this.playListId = playListId;
        this.id = id;
        this.components = components;
    }

    public Locator getLocator() {
        return PlayListImpl.locator("bd://PLAYLIST:" + PlayListImpl.fileName(playListId) + ".ITEM:" + id);
    }

    public TitleComponent[] getComponents() {
        return (TitleComponent[]) components.clone();
    }

    /** The component with the given locator tag, e.g. "A1:2", or null. */
    TitleComponentImpl getComponent(String tag) {
        for (int i = 0; i < components.length; i++) {
            if (components[i].getTag().equals(tag)) {
                return components[i];
            }
        }
        return null;
    }

    public String toString() {
        return "PlayItem " + id + " of PlayList " + PlayListImpl.fileName(playListId);
    }
}
