package org.dvb.user;

import java.util.EventListener;

/**
 * Told when a user preference is written.
 */
public interface UserPreferenceChangeListener extends EventListener {

    void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent e);
}
