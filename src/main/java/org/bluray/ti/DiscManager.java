package org.bluray.ti;

import com.philips.bluray.ti.DiscManagerImpl;

/** Tells which disc is in the player and when discs are inserted or ejected. */
public abstract class DiscManager {
    protected DiscManager() {
    }

    public static DiscManager getDiscManager() {
        return DiscManagerImpl.getInstance();
    }

    /** The disc in the player, or null when there is none. */
    public abstract Disc getCurrentDisc();

    public abstract void addDiscStatusEventListener(DiscStatusListener listener);

    public abstract void removeDiscStatusEventListener(DiscStatusListener listener);
}
