package com.philips.bluray.media.support.player;

/**
 * The firmware refused a player action with an error code.
 */
public class PlayerActionFailedException extends PlayerActionException {

    private final int errorCode;

    public PlayerActionFailedException(int errorCode, String reason) {
        super(reason + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
