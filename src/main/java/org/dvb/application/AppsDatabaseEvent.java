/*
 * Reports a change to the application database as an int id plus the affected application's AppID.
 */
package org.dvb.application;

import java.util.EventObject;

public class AppsDatabaseEvent extends EventObject {
    /**
     * Event ids returned by getEventId; the constructor stores any int without checking it against
     * these.
     */
    public static final int NEW_DATABASE = 0;
    public static final int APP_CHANGED = 1;
    public static final int APP_ADDED = 2;
    public static final int APP_DELETED = 3;

    private final int id;
    private final AppID appId;

    public AppsDatabaseEvent(int id, AppID appId, Object source) {
        super(source);
        this.id = id;
        this.appId = appId;
    }

    public AppID getAppID() {
        return appId;
    }

    public int getEventId() {
        return id;
    }
}
