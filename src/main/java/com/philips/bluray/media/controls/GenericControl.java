package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import java.awt.Component;

import javax.media.Control;
import javax.media.Controller;

/**
 * Base of the controls of a player; a control is created for one player and destroyed with it.
 */
public abstract class GenericControl implements Control {

    private final Handler handler;

    protected GenericControl(Handler handler) {
        this.handler = handler;
    }

    public Handler getController() {
        return handler;
    }

    /** The player holds the firmware's player: prefetched or started. */
    protected boolean isPlayerActive() {
        return handler.getState() >= Controller.Prefetched;
    }

    protected boolean isPlayerStarted() {
        return handler.getState() == Controller.Started;
    }

    public Component getControlComponent() {
        return null;
    }

    /** Releases what the control holds; called when its player closes. */
    public void destroy() {
    }
}
