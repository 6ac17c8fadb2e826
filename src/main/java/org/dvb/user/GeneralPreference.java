package org.dvb.user;

/**
 * A preference known by its name, e.g. "User Language"; values are read through
 * UserPreferenceManager.
 */
public final class GeneralPreference extends Preference {

    public GeneralPreference(String name) {
        super(name, (String) null);
    }
}
