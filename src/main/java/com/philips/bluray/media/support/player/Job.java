package com.philips.bluray.media.support.player;

/**
 * A piece of player work run by a JobQueue or a Timer.
 */
public interface Job {

    void run();
}
