package org.dvb.user;

import java.util.EventObject;

/**
 * Sent when a user preference has been written; carries the preference name.
 */
public class UserPreferenceChangeEvent extends EventObject {

    private String name;

    public UserPreferenceChangeEvent(String preferenceName) {
        this(preferenceName, preferenceName);
    }

    UserPreferenceChangeEvent(Object source, String preferenceName) {
        super(source);
        this.name = preferenceName;
    }

    public String getName() {
        return name;
    }
}
