/*
 * Exposes a registry of applications, kept in a Hashtable of DBEntry records keyed by AppID that a
 * subclass fills, and answers lookups by ID or by filter. getAppsDatabase hands out the
 * AppsDatabaseImpl instance, so every caller shares one registry and one listener manager.
 * Filtered queries return only entries whose attributes report themselves visible for listing,
 * while lookups by ID return any entry.
 */
package org.dvb.application;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;
import com.philips.bluray.application.lifecycle.AppsDatabaseImpl;
import com.philips.bluray.application.lifecycle.DBEntry;
import com.philips.util.listener.PlainListenerManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AppsDatabase
{

    /**
     * Leaves the table and listener manager null; size, the lookups and the listener methods need
     * a subclass to set them first, and only getAppProxy checks for a null table.
     */
    protected AppsDatabase()
    {
        applications = null;
        listenerManager = null;
        disposed = false;
        // Set from the runtime class, so a subclass instance records the subclass's name.
        ENTNAME = getClass().getName();
    }

    public static synchronized AppsDatabase getAppsDatabase()
    {
        return AppsDatabaseImpl.getInstance();
    }

    public int size()
    {
        return applications.size();
    }

    public Enumeration getAppIDs(AppsDatabaseFilter filter)
    {
        Vector vector = new Vector();
        Enumeration enumeration = applications.keys();
        AppID appid = null;
        // Only the two filter kinds below are handled, and both in the same way; any other filter,
        // or null, yields an empty enumeration. The result is a snapshot Vector, so later changes
        // to the database do not affect it.
        if(filter instanceof CurrentServiceFilter)
        {
            while(enumeration.hasMoreElements())
            {
                appid = (AppID)enumeration.nextElement();
                if(filter.accept(appid) && isVisible(appid))
                    vector.add(appid);
            }
        } else
        if(filter instanceof RunningApplicationsFilter)
        {
            while(enumeration.hasMoreElements())
            {
                appid = (AppID)enumeration.nextElement();
                if(filter.accept(appid) && isVisible(appid))
                    vector.add(appid);
            }
        }
        return vector.elements();
    }

    public Enumeration getAppAttributes(AppsDatabaseFilter filter)
    {
        Vector vector = new Vector();
        Enumeration enumeration = applications.keys();
        DBEntry entry = null;
        AppID appid = null;
        if(filter instanceof CurrentServiceFilter)
        {
            while(enumeration.hasMoreElements())
            {
                appid = (AppID)enumeration.nextElement();
                if(filter.accept(appid))
                {
                    entry = (DBEntry)applications.get(appid);
                    if(isVisible(appid))
                        vector.add(entry.getAppAttributes());
                }
            }
        } else
        if(filter instanceof RunningApplicationsFilter)
        {
            while(enumeration.hasMoreElements())
            {
                appid = (AppID)enumeration.nextElement();
                if(filter.accept(appid))
                {
                    entry = (DBEntry)applications.get(appid);
                    if(isVisible(appid))
                        vector.add(entry.getAppAttributes());
                }
            }
        }
        return vector.elements();
    }

    /**
     * Returns null for an unknown ID and skips the visibility rule used by the filtered queries; a
     * null ID makes Hashtable.get throw NullPointerException.
     */
    public AppAttributes getAppAttributes(AppID appid)
    {
        AppAttributes attributes = null;
        DBEntry entry = (DBEntry)applications.get(appid);
        if(entry != null)
            attributes = entry.getAppAttributes();
        return attributes;
    }

    public AppProxy getAppProxy(AppID appid)
    {
        DBEntry entry = null;
        if(applications == null)
            return null;
        entry = (DBEntry)applications.get(appid);
        if(entry != null)
            return entry.getApplication();
        else
            return null;
    }

    public void addListener(AppsDatabaseEventListener listener)
    {
        listenerManager.addListener(listener);
    }

    public void removeListener(AppsDatabaseEventListener listener)
    {
        listenerManager.removeListener(listener);
    }

    /**
     * Requires each entry's attributes to be an AppAttributesImpl, since the cast fails otherwise;
     * an ID with no entry is not visible.
     */
    private boolean isVisible(AppID appid)
    {
        DBEntry entry = (DBEntry)applications.get(appid);
        if(entry == null)
            return false;
        else
            if(((AppAttributesImpl)entry.getAppAttributes()).isVisibleForListing())
                return true;
            else
                return false;
    }

    protected Hashtable applications;
    protected static final int DEFAULT_NR_OF_APPLICATIONS = 7;
    protected PlainListenerManager listenerManager;
    protected static AppsDatabaseImpl instance;
    protected boolean disposed;
    protected final String ENTNAME;

}
