package org.dvb.user;

import java.security.BasicPermission;

/**
 * Permission to "read" restricted user preferences or to "write" any of them.
 */
public final class UserPreferencePermission extends BasicPermission {

    public UserPreferencePermission(String name) {
        super(name);
    }

    public UserPreferencePermission(String name, String actions) {
        super(name);
    }
}
