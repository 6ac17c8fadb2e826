/*
 * Receives database events through four callbacks: new database, entry added, removed and changed.
 */
package org.dvb.application;

import java.util.EventListener;

public interface AppsDatabaseEventListener extends EventListener {
    void newDatabase(AppsDatabaseEvent evt);

    void entryAdded(AppsDatabaseEvent evt);

    void entryRemoved(AppsDatabaseEvent evt);

    void entryChanged(AppsDatabaseEvent evt);
}
