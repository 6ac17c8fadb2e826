/*
 * Base class for the content players. It stores the data source, runs start under the API lock,
 * and settles the Player features these players don't offer: there is no visual or control panel
 * component, no controller can be added, and players are mono by default.
 */
package com.philips.bluray.media.support.player;

import java.awt.Component;
import java.io.IOException;

import javax.media.Controller;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.Player;
import javax.media.protocol.DataSource;

/**
 * A player of one content type. Subclasses check the source in setSource and do the firmware
 * actions of GenericController.
 */
public abstract class Handler extends GenericController implements Player {

    /**
     * Set by setSource. VideoMpegHandler and VideoDripfeedHandler check the source before calling
     * it, so for them this field holds only accepted sources.
     */
    protected DataSource source;

    public void setSource(DataSource dataSource) throws IOException, IncompatibleSourceException {
        source = dataSource;
    }

    public void start() {
        // Holding APILOCK keeps start in sequence with the other API calls that take the same
        // lock; startNow does the actual work.
        synchronized (APILOCK) {
            startNow();
        }
    }

    /** Whether the player takes two audio channels. */
    public boolean isStereo() {
        return false;
    }

    public Component getVisualComponent() {
        return null;
    }

    public Component getControlPanelComponent() {
        return null;
    }

    public GainControl getGainControl() {
        // Looks up the gain control by interface name among the player's controls; if none is
        // found, the cast of the null result returns null.
        return (GainControl) getControl(GainControl.class.getName());
    }

    public void addController(Controller controller) throws IncompatibleTimeBaseException {
        // Always throws, so a player can never be made to control another controller.
        throw new IncompatibleTimeBaseException("controllers can not be added");
    }

    public void removeController(Controller controller) {
    }
}
