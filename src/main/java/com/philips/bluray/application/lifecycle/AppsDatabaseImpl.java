package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseEvent;
import org.dvb.application.AppsDatabaseEventListener;

/**
 * This implementation of the org.dvb.application.AppsDatabase class
 * This class is implemented as a singleton.
 */
public final class AppsDatabaseImpl extends AppsDatabase implements ListenerAdapter {

    /** Object on which the class is synchronized. */
    final Object lock = new Object();

    // instance, applications (AppID to DBEntry), listenerManager and disposed are the fields
    // inherited from AppsDatabase, which its methods read.

    private AppsDatabaseImpl() {
        // The table stays keyed by the AppAttributes identifier of each entry; getApplication,
        // contains and removeApplicationFromDB all look entries up by that AppID.
        applications = new Hashtable(DEFAULT_NR_OF_APPLICATIONS);
        listenerManager = new PlainListenerManager(this);
    }


    /**
     * Get the instance of the AppsDatabaseImpl
     * @return the AppsDatabaseImpl
     */
    public synchronized static AppsDatabaseImpl getInstance() {
        // Both the check and the creation run under the class monitor, so concurrent callers
        // always share one instance.
        if (instance == null) {
            instance = new AppsDatabaseImpl();
        }
        return instance;
    }

    /**
     * @return the application ID's inside the application database
     */
    List getAppIDs() {
        // Copies the keys into a new list, so callers can iterate it while entries are added or
        // removed; later changes are not reflected in it.
        return new ArrayList(applications.keySet());
    }

    /**
     * Used to send the events to the listeners. Implementation of the ListenerAdapter interface.
     * @param listener the listener to notify
     * @param event the event to be send
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        // Only AppsDatabaseEventListener objects and AppsDatabaseEvent objects may pass through
        // this manager; anything else fails these casts.
        AppsDatabaseEventListener databaseListener = (AppsDatabaseEventListener) listener;
        AppsDatabaseEvent databaseEvent = (AppsDatabaseEvent) event;
        // Event ids not listed in this switch are dropped without reaching the listener.
        switch (databaseEvent.getEventId()) {
            case AppsDatabaseEvent.NEW_DATABASE:
                databaseListener.newDatabase(databaseEvent);
                break;
            case AppsDatabaseEvent.APP_CHANGED:
                databaseListener.entryChanged(databaseEvent);
                break;
            case AppsDatabaseEvent.APP_ADDED:
                databaseListener.entryAdded(databaseEvent);
                break;
            case AppsDatabaseEvent.APP_DELETED:
                databaseListener.entryRemoved(databaseEvent);
                break;
        }
    }

    void dispose() {

        // A second call is a no-op; after the first, applications and listenerManager are null and
        // this object can no longer be used.
        if (!disposed) {
            // Listeners are removed before the table is cleared, so none is notified while the
            // database is being torn down.
            listenerManager.removeListeners();
            synchronized (lock) {
                final Enumeration e = applications.elements();
                while (e.hasMoreElements()) {
                    final DBEntry dbe = (DBEntry) e.nextElement();
                    ((AppAttributesImpl) dbe.getAppAttributes()).dispose();
                    dbe.dispose();
                }
                listenerManager = null;
                applications = null;
                instance = null;
                disposed = true;

                // Wakes threads waiting on lock so they see the disposed state.
                lock.notifyAll();
            }
        }
    }

    /**
     * Adds new DBEntry objects into the database, or updates the entries that are already present.
     * @param dbEntries A list with DBEntry objects
     */
    public void addApplications(List dbEntries) {
        // An entry whose identifier is already present keeps its existing Application object and
        // state; only attributes, AppContext and class path and name are copied from the new
        // entry, and the new entry itself is discarded. The same identifier twice in one list
        // means the second updates the first.
        Application newApplication = null;
        Application updatedApplication = null;

        final Iterator iter = dbEntries.iterator();

        //add all given applications to the database
        while (iter.hasNext()) {
            final DBEntry dbEntry = (DBEntry) iter.next();

            //Get AppAttributes from DBEntry object!
            final AppAttributes appAttributes = dbEntry.getAppAttributes();

            //are we updating an existing application?
            final DBEntry existingDBEntry = (DBEntry) applications.get(appAttributes.getIdentifier());
            if (existingDBEntry != null) {
                //new application data
                existingDBEntry.setAttribs(appAttributes);
                //new AppContext
                final AppContext appContext = dbEntry.getApplication().getAppContext();
                existingDBEntry.getApplication().setAppContext(appContext);

                //new class path and name
                existingDBEntry.getApplication().setClassParam(dbEntry.getApplication().getClassPath(),
                        dbEntry.getApplication().getClassName());
                Log.debug(AppsDatabaseImpl.class.getName(),
                        "Updating application from database with appID =" + appAttributes.getIdentifier());
            } else {
                // Only insertions take the lock; in-place updates of existing entries run without
                // it.
                synchronized (lock) {
                    applications.put(appAttributes.getIdentifier(), dbEntry);
                    Log.debug(AppsDatabaseImpl.class.getName(),
                            "Adding application from database with appID =" + appAttributes.getIdentifier());
                    // Wakes threads waiting on lock for a database change.
                    lock.notifyAll();
                }
            }
        }
        // Exactly one NEW_DATABASE event is sent per call, even for an empty list and even when
        // every entry was an update.
        final AppsDatabaseEvent appEvt = new AppsDatabaseEvent(AppsDatabaseEvent.NEW_DATABASE, null, this);
        //now send out one consolidated event to all listeners
        listenerManager.dispatchEvent(appEvt);
    }

    /**
     * Only marks the application; the entry stays in the table until removeApplicationFromDB runs.
     * Unknown ids are ignored.
     */
    void removeApplication(AppID appID) {
        final Application application = getApplication(appID);
        if (application != null) {
            // mark for removal
            application.removeApplication();
        }
    }

    void removeApplicationFromDB(AppID appID) {
        final Application application = getApplication(appID);
        if (application != null) {
            // check for state
            final int state = application.getState();
            // A state other than 1 or 2 is only logged; the entry is removed regardless.
            if ((state != AppProxy.NOT_LOADED)
                    && (state != AppProxy.DESTROYED)) {
                // application has wrong state
                Log.error(AppsDatabaseImpl.class.getName(), "Trying to remove application which in not in not-loaded state");
            }
            // delete from database
            synchronized (lock) {
                // remove returns null if the entry vanished after the lookup above, which the null
                // check covers.
                DBEntry dbEntry = (DBEntry) applications.remove(appID);
                Log.debug(AppsDatabaseImpl.class.getName(),
                        "Removing application from database with appID =" + appID);
                if (dbEntry != null) {
                    ((AppAttributesImpl) dbEntry.getAppAttributes()).dispose();
                    dbEntry.dispose();
                }
                lock.notifyAll();
            }
        } else {
            Log.warning(AppsDatabaseImpl.class.getName(),
                    "Trying to delete an application that is not in the database. AppID = " + appID.getAID());
        }
    }

    /**
     * Check if an application is in the database
     * @param appID ApplicatioID of the Application to lookup
     * @return true when found, false otherwise.
     */
    boolean contains(AppID appID) {
        return applications.containsKey(appID);
    }

    /**
     * find out if one of the applications in the database is going to be deleted
     * @return true when one application is marked for deletion
     */
    boolean arePendingApplications() {
        // Iterates without taking lock; returns on the first entry marked for deletion and false
        // for an empty database.
        Log.debug(AppsDatabaseImpl.class.getName(),
                "Checking for pending applications, size db=" + applications.size());
        final Enumeration e = applications.elements();
        while (e.hasMoreElements()) {
            final DBEntry dbe = (DBEntry) e.nextElement();
            if (dbe.getApplication().willBeDeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the application for the specified AppID
     * @param appID the appID of the application to retrieve
     * @return An application that can provide more detailed information about the application, null when application
     * not found
     */
    Application getApplication(AppID appID) {
        final Object dbe = applications.get(appID);
        if (dbe == null) {
            return null;
        }
        return ((DBEntry) dbe).getApplication();
    }

    /**
     * Gets a copy of the AppAttributes objects of all applications in the database
     * @return List with AppAttributes
     */
    Collection getAppAttributes() {
        final List list = new ArrayList();
        final Enumeration e = applications.elements();
        while (e.hasMoreElements()) {
            final DBEntry dbe = (DBEntry) e.nextElement();
            // Inserting at index 0 reverses the enumeration order, which for a Hashtable carries
            // no meaning anyway. A new list is built on every call.
            list.add(0, dbe.getAppAttributes());
        }
        return list;
    }
}
