package com.philips.bluray.media.support.player;

/**
 * The firmware did not answer a player action in time.
 */
public class PlayerActionTimedOutException extends PlayerActionException {

    public PlayerActionTimedOutException(String reason) {
        super(reason);
    }
}
