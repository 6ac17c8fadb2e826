package com.philips.bluray.ti;

/**
 * A mark of a playlist; it points into one of its play items.
 */
public class PlayListMarkImpl {

    private int id;
    private int playItemId;

    PlayListMarkImpl(int id, int playItemId) {
        this.id = id;
        this.playItemId = playItemId;
    }

    public int getId() {
        return id;
    }

    public int getPlayItemId() {
        return playItemId;
    }
}
