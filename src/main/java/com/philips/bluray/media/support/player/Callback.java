package com.philips.bluray.media.support.player;

/**
 * Run once a player action has completed, e.g. to post its event.
 */
public interface Callback {

    void execute();
}
