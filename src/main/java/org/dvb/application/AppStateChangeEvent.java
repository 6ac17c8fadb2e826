/*
 * Immutable record of an application's move between two AppProxy state values, naming the
 * application and whether the move failed. The source is whatever object the creator passes, given
 * fourth in the constructor rather than first, and the states are stored without checks.
 */
package org.dvb.application;

import java.util.EventObject;

public class AppStateChangeEvent extends EventObject {
    private final AppID appId;
    private final int fromState;
    private final int toState;
    private final boolean failed;

    public AppStateChangeEvent(AppID appId, int fromState, int toState, Object source, boolean hasFailed) {
        super(source);
        this.appId = appId;
        this.fromState = fromState;
        this.toState = toState;
        this.failed = hasFailed;
    }

    public AppID getAppID() {
        return appId;
    }

    public int getFromState() {
        return fromState;
    }

    public int getToState() {
        return toState;
    }

    public boolean hasFailed() {
        return failed;
    }
}
