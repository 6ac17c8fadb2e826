/*
 * Keeps protocol and content package prefix lists for each calling application, with a shared
 * default list stored under the null key of each table. The static methods all forward to one
 * ListKeeper, which is created when the class loads and finds the caller through
 * AppInfo.getAppId() on every call, so each application reads and writes only its own entry. The
 * keeper listens to the AppsDatabase and drops an application's entries when that application is
 * deleted or is absent from a new database. Both commit methods throw, so a list that has been set
 * stays in the keeper's tables.
 */
package javax.media;

import com.philips.bluray.application.util.AppInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseEvent;
import org.dvb.application.AppsDatabaseEventListener;

public class PackageManager
{

    public PackageManager()
    {
    }

    public static Vector getProtocolPrefixList()
    {
        return listKeeper.getProtocolPrefixList();
    }

    public static void setProtocolPrefixList(Vector vector)
    {
        listKeeper.setProtocolPrefixList(vector);
    }

    public static void commitProtocolPrefixList()
    {
        throw new SecurityException();
    }

    public static Vector getContentPrefixList()
    {
        return listKeeper.getContentPrefixList();
    }

    public static void setContentPrefixList(Vector vector)
    {
        listKeeper.setContentPrefixList(vector);
    }

    public static void commitContentPrefixList()
    {
        throw new SecurityException();
    }

    /**
     * Re-runs init(), which builds new default lists and a new, empty protocol table; the existing
     * content table is kept, and only its null-key default is replaced.
     */
    static void reset()
    {
        listKeeper.init();
    }

    /**
     * Created during class initialization, so the first use of any static method also registers
     * the keeper with the AppsDatabase singleton.
     */
    private static ListKeeper listKeeper = new ListKeeper();


    private static class ListKeeper
        implements AppsDatabaseEventListener
    {

        /**
         * Puts a fresh default list holding one prefix under the null key of each table. The
         * getters rely on that key being present, since a missing default would make their clone
         * call fail with NullPointerException.
         */
        private void init()
        {
            systemProtocolPrefixList = new Vector();
            systemContentPrefixList = new Vector();
            protocolPrefixTable = Collections.synchronizedMap(new HashMap());
            systemProtocolPrefixList.addElement("com.philips.bluray");
            systemContentPrefixList.addElement("com.philips.bluray");
            protocolPrefixTable.put(null, systemProtocolPrefixList);
            contentPrefixTable.put(null, systemContentPrefixList);
        }

        public ListKeeper()
        {
            systemContentPrefixList = new Vector();
            protocolPrefixTable = Collections.synchronizedMap(new HashMap());
            contentPrefixTable = Collections.synchronizedMap(new HashMap());
            // The tables must be created before init() runs, because init() writes into
            // contentPrefixTable.
            init();
            // Registered last, when both tables already hold their defaults; from then on, delete
            // and new-database events prune this keeper's entries.
            AppsDatabase.getAppsDatabase().addListener(this);
        }

        public Vector getProtocolPrefixList()
        {
            // Lists are kept per calling application. An application with no entry of its own gets
            // a copy of the shared default, so changing it changes no other application's list.
            AppID appid = AppInfo.getAppId();
            // An application that has set a list gets the stored Vector itself, not a copy, so
            // edits it makes to the returned list show up in its later reads.
            if(protocolPrefixTable.containsKey(appid))
                return (Vector)protocolPrefixTable.get(appid);
            else                
                return (Vector)((Vector)protocolPrefixTable.get(null)).clone();
        }

        public void setProtocolPrefixList(Vector vector)
        {
            // Cloning keeps later changes to the caller's own Vector out of the table; a null
            // argument fails here with NullPointerException. Setting a list again replaces the
            // earlier entry for that application.
            Vector copy = (Vector)vector.clone();
            AppID appid = AppInfo.getAppId();
            protocolPrefixTable.put(appid, copy);
        }

        public Vector getContentPrefixList()
        {
            AppID appid = AppInfo.getAppId();
            if(contentPrefixTable.containsKey(appid))
                return (Vector)contentPrefixTable.get(appid);
            else
                return (Vector)((Vector)contentPrefixTable.get(null)).clone();
        }

        public void setContentPrefixList(Vector vector)
        {
            Vector copy = (Vector)vector.clone();
            AppID appid = AppInfo.getAppId();
            contentPrefixTable.put(appid, copy);
        }

        public void entryRemoved(AppsDatabaseEvent event)
        {
            // Handles only APP_DELETED events from AppsDatabase. A null AppID is ignored, so
            // the default entry under the null key is never removed.
            if(event.getSource() instanceof AppsDatabase && event.getEventId() == AppsDatabaseEvent.APP_DELETED)
            {
                AppID appid = event.getAppID();
                if(appid != null)
                {
                    protocolPrefixTable.remove(appid);
                    contentPrefixTable.remove(appid);
                }
            }
        }

        public void entryAdded(AppsDatabaseEvent event)
        {
        }

        public void entryChanged(AppsDatabaseEvent event)
        {
        }

        public void newDatabase(AppsDatabaseEvent event)
        {
            if(event.getSource() instanceof AppsDatabase && event.getEventId() == AppsDatabaseEvent.NEW_DATABASE)
            {
                AppsDatabase database = AppsDatabase.getAppsDatabase();
                // drop the lists of applications that are no longer in the database; a
                // synchronized map is iterated under its own lock
                synchronized(protocolPrefixTable)
                {
                    AppID appid;
                    for(Iterator iterator = protocolPrefixTable.keySet().iterator(); iterator.hasNext();)
                    {
                        appid = (AppID)iterator.next();
                        // An application counts as gone when the new database returns null
                        // attributes for it; the null default key is skipped, so the defaults
                        // survive.
                        if(appid != null && database.getAppAttributes(appid) == null)
                            iterator.remove();
                    }

                }
                synchronized(contentPrefixTable)
                {
                    AppID appid;
                    for(Iterator iterator = contentPrefixTable.keySet().iterator(); iterator.hasNext();)
                    {
                        appid = (AppID)iterator.next();
                        if(appid != null && database.getAppAttributes(appid) == null)
                            iterator.remove();
                    }

                }
            }
        }

        private Vector systemProtocolPrefixList;
        private Vector systemContentPrefixList;
        private Map protocolPrefixTable;
        private Map contentPrefixTable;
    }

}
