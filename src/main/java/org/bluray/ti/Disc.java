package org.bluray.ti;

/** The disc in the player. */
public interface Disc {
    /** The 32 hex digit disc id. */
    String getId();
}
