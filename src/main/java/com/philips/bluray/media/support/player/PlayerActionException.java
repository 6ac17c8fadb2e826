package com.philips.bluray.media.support.player;

/**
 * A player action could not be done.
 */
public class PlayerActionException extends Exception {

    public PlayerActionException(String reason) {
        super(reason);
    }
}
