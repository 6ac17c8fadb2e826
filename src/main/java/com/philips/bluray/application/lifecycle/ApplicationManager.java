package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.BDJAppData;
import com.philips.bluray.application.bdjo.BDJPlayListData;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.io.dsmcc.JarMountInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJOPermissions;
import com.philips.bluray.ti.selection.ServiceContextFactoryImpl;
import com.philips.bluray.ti.selection.TitleContextImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;
import org.dvb.application.RunningApplicationsFilter;

/**
 * This class controls the complete lifecycle of the applications.
 */

public final class ApplicationManager {
	
    public static final int TITLE_CHANGE = 1;
    public static final int DISC_CHANGE_CONT = 2;
    public static final int DISC_CHANGE_STOP = 3;
    public static final int DISC_EJECT = 4;
    public static final int BDJ_STOP = 5;

    private boolean autoFinishTitle = false;

    private AppsDatabaseImpl appDB;

    private RunningApplicationsFilter runningApplicationsFilter;
    private CurrentServiceFilter currentServiceFilter;

    /**
     * Static, so it is shared by all instances. It stays -1 until a title is started or set.
     */
    private static int currentTitle = -1;

    private boolean hasStartedOnce = false;     /* Has the title started once. With the first start of the title the service context is created */

    private static final String ENTNAME = ApplicationManager.class.getName();

    /** state of the application Manager, one of the values named by LifecycleState */
    private int lifecycleState = 0;

    final static Object queueLock = new Object();
    /**
     * Durations logged by profile() are measured from class initialization, not per title.
     */
    private static long startTime = System.currentTimeMillis();

    ApplicationManager() {
        initialize();
    }

    static void profile(String text) {
        long sinceStart = System.currentTimeMillis() - startTime;
        Log.debug(ENTNAME, text + ", Duration =" + sinceStart);
    }

    /**
     * Returns null when no proxy exists for the ID. Otherwise the proxy must be an Application, or
     * the cast fails.
     */
    public static ServiceContentHandler getServiceContentHandler(AppID appID) {
        ServiceContentHandler serviceContentHandler = null;
        AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy(appID);
        if (proxy != null)
            serviceContentHandler = (Application) proxy;
        return serviceContentHandler;
    }

    /**
     * Starts the title.
     * 
     * @param uoResume
     *            a flag indication if this is a resume action.
     * @param titleNumber
     *            the number of the title
     * @param accessToAll
     *            whether all playlists may be played, passed on to the title context
     * @param autostartPlaylist
     *            the autostart flag of the playlist
     * @param playlistFiles
     *            presents the playlist files to be played in this title
     * @param autoFinishTitle the auto finish title flag of the titleinfo if set to true finish the title after this play
     * @param accessibleDirs the accessible directories, may be null
     * @param accessibleFiles the accessible files, may be null
     * @param applications the applications which must to be started
     */
    void startTitle(boolean uoResume, int titleNumber, boolean accessToAll, boolean autostartPlaylist, List playlistFiles, boolean autoFinishTitle, List accessibleDirs, List accessibleFiles,
                    List applications) {
        Log.info(ENTNAME, "Starting title with titlenr=" + titleNumber + ", autostart_playlist=" + autostartPlaylist);

        // The service context is created only on the first start. hasStartedOnce becomes true even
        // if creation failed, so it is not attempted again until dispose() clears the flag.
        if (!hasStartedOnce) {
            //first time we have to create the service context
            try {
                ServiceContextFactory sfc = ServiceContextFactory.getInstance();
                sfc.createServiceContext();
            } catch (InsufficientResourcesException e) {
                Log.error(ENTNAME, e, "insufficient resources while starting the title");
            } catch (SecurityException e) {
                Log.error(ENTNAME, e, "Security exception while starting the title");
            }
        }
        hasStartedOnce = true;
        ActionExecutionThread.setInformStop(false);
        
        // Null lists are replaced by empty lists, so the permissions always receive two lists.
        BDJOPermissions.getInstance().setAccessibleFilesAndDirs(accessibleFiles == null ? new ArrayList() : accessibleFiles, accessibleDirs == null ? new ArrayList() : accessibleDirs);

        boolean ok = true;
        // A resume enters 23, which is accepted only after 24 or 28, the states left by a title or
        // disc change stop. A fresh start enters 1, which is accepted only from 0. If either is
        // rejected, the method returns before autoFinishTitle or currentTitle change.
        if(uoResume) {
        	ok = setLifecycleRunningState(23);
        } else {
        	ok = setLifecycleRunningState(1);
        }
          
        if(!ok) {
        	return;
        }
        
        this.autoFinishTitle = autoFinishTitle;
        currentTitle = titleNumber;
        
        try {
            //start the title
            Log.info(ENTNAME, "Starting title through titleContext with " + applications.size() + " autostart applications.");
            ((TitleContextImpl) ServiceContextFactory.getInstance().getServiceContexts()[0]).startTitle(currentTitle, playlistFiles, autostartPlaylist, accessToAll, applications);
        } catch (SecurityException e) {
            Log.error(ENTNAME, e, "Security exception while starting the title");
        }
        // 3 is accepted from 1 or 23 and is reported to BDJManager. It is set even when starting
        // the title threw a SecurityException.
        setLifecycleRunningState(3);

        Log.info(ENTNAME, "Title with titlenr =" + titleNumber + " started");

        // The stop notification is enabled only after the title has started. stopTitle turns it
        // off again first thing.
        if (this.autoFinishTitle) {
            ActionExecutionThread.setInformStop(true);
        }
    }

    /**
     * Certain states allow for starting an Xlet, others don't.
     * 
     * @return true if Xlets may be started.
     */
    boolean canStartXlet() {
        // Xlets may not be started in states 0, 4, 5, 25 or 26.
        return !(lifecycleState == 0 || lifecycleState == 4 || lifecycleState == 26
                        || lifecycleState == 5 || lifecycleState == 25);
    }

    /***************************************************************************
     * Adds the new applications to the database, updates the existing ones and
     * returns the list of autostart apps.
     * 
     * @param info
     *            list of application DB information
     * @return applicationList list of the ids of the applications to be started
     */
    List createDatabase(List info) {
        /* Initialize the database from the list of info elements */
        List autostartApps = new ArrayList();

        AppContext appContext = null;
        List appProxies = new ArrayList();
        // A new AppContext is built for every entry. Only apps absent from the database are
        // created, and only those can be returned as autostart. Existing apps are updated and
        // never returned, even if flagged autostart. The database is consulted before
        // addApplications runs, so two entries with the same ID in one list both create a new
        // Application.
        Iterator iterator = info.iterator();
        BDJAppData appData = null;

        AppAttributesImpl attribute;
        AppID appID;
        while (iterator.hasNext()) {
            appData = (BDJAppData) iterator.next();
            attribute = appData.getAppAttribute();
            appID = attribute.getIdentifier();
            appContext = new AppContext(appID, appData.getBaseDirectory());
            if (!appDB.contains(appID)) {
                /* Create the application and add it to the single service
                   context. */
                Application app = new Application(this, appID, appData.getClassPath(), appData.getClassName(), appContext);
                if (appData.isAutostart()) {
                    autostartApps.add(appID);
                }
                appProxies.add(new DBEntry(app, attribute));
            } else {
                Application app = (Application) appDB.getAppProxy(appID);
                app.update(appContext, appData.getClassPath());
            }
        }
        /* add applications to database */
        appDB.addApplications(appProxies);
        return autostartApps;
    }

    /** 
     * Sets the current lifecycle state of the application manager. this state has to be pulled by the BDJ manager
     * @param newState will be checked and in equal thread context set for the appman.
     * @return true if the state was set, else false.
     */
    synchronized boolean setLifecycleRunningState(int newState) {
        boolean validState = false;
        // This is the transition table. 0 and 26 are accepted from any state. 1 is accepted only
        // from 0, and 3 only from 1 or 23. 4 is accepted from 3, 0 or 13; 12, 20 and 25 only from
        // 3; 13 only from 12; 23 from 24 or 28; 24 only from 20; 27 only from 13; 28 only from 27.
        // Any other value is rejected.
        switch (newState) {
                case 0:
                    validState = true;
                    break;

                case 1: {
                    if (lifecycleState == 0) {
                        validState = true;
                    }
                    break;
                }
                case 3: {
                    if (lifecycleState == 1 || lifecycleState == 23)
                        validState = true;
                    break;
                }
                case 4: {
                    if (lifecycleState == 3 || lifecycleState == 0 || lifecycleState == 13)
                        validState = true;
                    break;
                }
                case 12: {
                    if (lifecycleState == 3)
                        validState = true;
                    break;
                }
                case 13: {
                    if (lifecycleState == 12)
                        validState = true;
                    break;
                }
                case 20: {
                    if (lifecycleState == 3)
                        validState = true;
                    break;
                }
                case 23: {
                    if (lifecycleState == 24 || lifecycleState == 28)
                        validState = true;
                    break;
                }
                case 24: {
                    if (lifecycleState == 20)
                        validState = true;
                    break;
                }
                case 25: {
                    if (lifecycleState == 3)
                        validState = true;
                    break;
                }
                case 26:
                    validState = true;
                    break;

                case 27: {
                    if (lifecycleState == 13)
                        validState = true;
                    break;
                }
                case 28: {
                    if (lifecycleState == 27)
                        validState = true;
                    break;
                }

        }

        if (validState) {
            // State 26 is final. Once it is stored, every later request accepted by the switch
            // still returns true, but it changes nothing and sends no callback.
            if (lifecycleState != 26) {
                lifecycleState = newState;
                Log.info(ENTNAME, "State of application manager changed to : " + LifecycleState.getName(newState));

                /* Only update new state when not in disposed state */
                lifecycleState = newState;

                // Only states 0, 3 and 13 are pushed to BDJManager, together with the current
                // title number; other states have to be pulled. The callback runs while this
                // object's lock is held.
                if (newState == 0 	|| 
                	newState == 3 	||
                	newState == 13	) {

                	/* Inform BDJ manager through callbacks */
                	BDJManager.stateChange(newState, currentTitle);
                }
            }
            return true;
        } else {
            Log.warning(ENTNAME, "try to change applicationmanager to invalid state. Old=" + LifecycleState.getName(lifecycleState) + ", new=" + LifecycleState.getName(newState));
            return false;
        }
    }

    /**
     * Check whether an appID is on a list
     * 
     * @param appID
     *            application ID to check
     * @param list
     *            list of applications
     * @return true if an application is on a list
     */
    private boolean isPersistent(AppID appID, List list) {
        boolean isPersistent = false;
        BDJAppData appData = null;

        if (list == null) {
            return isPersistent;
        }

        // The list must hold BDJAppData. A null list means not persistent, and the search stops at
        // the first matching identifier.
        Iterator iterator = list.iterator();
        while (iterator.hasNext() && !isPersistent) {
            appData = (BDJAppData) iterator.next();

            /* check whether we found the identifier */
            if (appData.getAppAttribute().getIdentifier().equals(appID)) {
                isPersistent = true;
            }
        }

        if (!isPersistent) {
            return isPersistent;
        } else {
            return true;
        }
    }

    /**
     * Check whether the disc change persistent applications are still available
     * on the new disc.
     * 
     * @param appID
     *            application id we want to search in the list
     * @param list
     *            is the list to search the appID in.
     * @return true if the application is persistent.
     */
    private boolean isDiscChangePersistent(AppID appID, List list) {
        Log.info(ENTNAME, "Checking if appID=" + appID + " is disc change persistent against a list of " + (list == null ? 0 : list.size()) + " 'new' applications on new disc");
        Iterator iterator = null;
        BDJAppData appData = null;
        boolean isPersistent = false;

        // A null list of new-disc apps logs a warning and makes every app non-persistent.
        if (list == null) {
            Log.warning(ENTNAME, "List of application on new disc is NULL");
            return false;
        }

        iterator = list.iterator();
        while (iterator.hasNext() && !isPersistent) {
            appData = (BDJAppData) iterator.next();

            /* check whether we found the identifier */
            if (appData.getAppAttribute().getIdentifier().equals(appID)) {
                Log.info(ENTNAME, "Application found on new disc");
                isPersistent = true;
            }
        }

        if (!isPersistent) {
            Log.info(ENTNAME, "Application not found on new disc");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the description of the cause in readable form.
     * 
     * @param cause
     *            the cause of the stop
     * @return description string
     */
    private String getCauseDescr(int cause) {
        // An unlisted cause is described as "Unknown (n)".
        String descr = "Unknown (" + cause + ")";
        switch (cause) {
            case TITLE_CHANGE:
                descr = "Title change";
                break;

            case DISC_CHANGE_CONT:
                descr = "Disc inserted (stop application(s) if not signalled in AMT)";
                break;

            case DISC_CHANGE_STOP:
                descr = "Disc inserted(stop application(s) since disc doesn't match)";
                break;

            case DISC_EJECT:
                descr = "Disc eject (stop disc bound application)";
                break;

            case BDJ_STOP:
                descr = "Stop BDJ title";
                break;
        }
        return descr;
    }

    /**
     * Stops needed applications.
     * 
     * @param renavigation not used
     * @param cause
     *            the cause for the stop
     * @param newApps the applications of the new title or disc, used to determine the persistent applications
     */
    void stopTitle(boolean renavigation, int cause, List newApps) 
    {
        Log.info(ENTNAME, "Stopping playing BDJ title due to " + getCauseDescr(cause));

        // These two resets run before the state check, so even a rejected stop cancels a pending
        // auto finish.
        autoFinishTitle = false;
        ActionExecutionThread.setInformStop(false);

        
        List playlistFiles = null;
        boolean accessToAll = false;  
              
        /* Here we determine and set the application lifecycle state belonging to 
         * this stop because this state must be set in a synchronized way!   
         */
        switch(cause) 
        {
        	case TITLE_CHANGE:
        	{
        		if(setLifecycleRunningState(20))
        		{   
       				/* Retrieve the data of the new title. */
       				BDJPlayListData bdJavaData = BDJManager.getInstance().getNewTitleBDJOControl().getBDJPlayListData();
       				playlistFiles = bdJavaData.getListOfPlayListFileName();
       				accessToAll = bdJavaData.getAccessToAllFlag();       				
       				
        			stop(cause,newApps, playlistFiles, accessToAll);
        			setLifecycleRunningState(24);            		    
        		} else 
        		{
        			return;      //state doesn't match
        		}
        		break;
        	}
        	case BDJ_STOP:
        	{
        		if(setLifecycleRunningState(4))
        		{
        			stop(cause, null, new Vector(), accessToAll);
        			Log.debug(ENTNAME, "Title stopped, changing lifecycle state");
        			setLifecycleRunningState(0);            		    
        		} else 
        		{
        			return;      //state doesn't match
        		}
        		break;
        	}
        	case DISC_CHANGE_CONT:
        	case DISC_CHANGE_STOP:
        	{
        		if(setLifecycleRunningState(27))
        		{
        			stop(cause, newApps, new Vector(), accessToAll);
        			setLifecycleRunningState(28);            		    
        		} else 
        		{
        			//state doesn't match.
        			return;
        		}
        		break;
        	}
        	case DISC_EJECT:
        	{
        		if(setLifecycleRunningState(12))
        		{
        			stop(cause, new Vector(), new Vector(), accessToAll);
        			boolean hasDiscUnboundApps = BDJManager.getInstance().getNewTitleBDJOControl().hasDiscUnboundXlet();
        			/* The next state depends on whether disc unbound xlets are present */
        			Log.debug(ENTNAME, "disc eject called, hasdiscunbound equals true");
        			// If the new title has disc-unbound xlets the state goes to 13, which permits
        			// a later disc change or BDJ stop. Otherwise it goes to 0.
        			if(hasDiscUnboundApps)
        			{
        				setLifecycleRunningState(13);
        			} else 
        			{
        				setLifecycleRunningState(0);
        			}
        		} else 
        		{
        			//state doesn't match.
        			return;
        		}
        		break;
        	}

        	// An unknown cause changes no state. stop() is not called, but publishUnusedJars still
        	// runs below with no IDs.
        	default:
        }

        // Only after a title change do the jars of still-running applications stay mounted. Every
        // other cause passes no application IDs. Class loaders are closed only for a title change,
        // after unmounting. A loader that is not a BDJClassLoader is logged and left as is.
        if (cause == TITLE_CHANGE) {
            // Unmount the jars which are not used by the running applications.
            Enumeration runningApps = appDB.getAppIDs(runningApplicationsFilter);
            publishUnusedJars(runningApps);

            // Close the class loaders of the applications of the current service
            Enumeration serviceBoundApplications = appDB.getAppIDs(currentServiceFilter);
            while (serviceBoundApplications.hasMoreElements()) {
                AppID appID = (AppID) serviceBoundApplications.nextElement();
                Application sb = (Application) appDB.getAppProxy(appID);
                if (sb != null) {
                    ClassLoader clUnknown = sb.getClassLoader();
                    if (clUnknown instanceof BDJClassLoader) {
                        ((BDJClassLoader) clUnknown).close();
                    } else {
                        Log.warning(ENTNAME, "Classloader not BDJClassLoader");
                    }

                } else {
                    Log.warning(ENTNAME, "Application not found in database");
                }
            }
        } else {
            publishUnusedJars(new Vector().elements());
        }

        if (cause == BDJ_STOP) {
            Log.info(ENTNAME, "BDJ Title stopped");

        } else {
            Log.info(ENTNAME, "Stopped applications due to " + getCauseDescr(cause));
        }
        autoFinishTitle = false;
    }

    /**
     * Stops the applications which do not survive the given cause and waits
     * until they are stopped, forcing them to stop after the timeout.
     * 
     * @param cause the cause for the stop
     * @param newApps the applications of the new title or disc, used to determine the persistent applications
     * @param playlistFiles the playlists of the new title, passed on to the title context
     * @param accessToAllFlag passed on to the title context
     */
    private void stop(int cause, List newApps, List playlistFiles, boolean accessToAllFlag) 
    {
        // After dispose() the database is null and nothing is stopped.
        if (appDB == null)
            return;

        Iterator iterator = appDB.getAppAttributes().iterator();
        AppAttributes attributes;
        List stopApps = new ArrayList();
        List stopApplications = new ArrayList();
        AppID appID;

        int numberOfApps = 0;
        while (iterator.hasNext()) {
            ++numberOfApps;
            attributes = (AppAttributes) iterator.next();
            appID = attributes.getIdentifier();
            // A missing proxy counts as inactive in isApplicationActive, so such an app is never
            // kept as persistent.
            AppProxy ap = appDB.getAppProxy(appID);
            Application app = (Application) ap;
            
            boolean isPersistent = false;

            
          
            /*
             * Determine based on cause what applications should stay.
             */

            Log.debug(ENTNAME, "Evaluating for stop:" + appID + ", isServiceBound=" + attributes.getIsServiceBound() + ", identifier =" + attributes.getIdentifier());
            
            // Which apps survive depends on the cause. A title change keeps active,
            // service-unbound apps listed for the new title. DISC_CHANGE_CONT keeps active apps
            // found on the new disc. DISC_EJECT keeps active disc-unbound apps. DISC_CHANGE_STOP
            // and BDJ_STOP stop every app. An unknown cause stops none, but stopTitleConditional
            // is still called with an empty list.
            switch (cause) {
                case TITLE_CHANGE: {
                    boolean xletActive = isApplicationActive(ap);
                    boolean unbound = !attributes.getIsServiceBound();

                    /* Check if the xlet is persistent */
                    if (xletActive && unbound) {
                        Log.info(ENTNAME, "Application " + appID + " is active and serviceUnbound");
                        isPersistent = isPersistent(appID, newApps);
                        if (isPersistent) {
                            Log.info(ENTNAME, "Application " + appID + " is persistent");
                            isPersistent = true;
                        }
                    }

                    if (isNotPersistent(isPersistent)) {
                        /* These applications won't survive the title change */
                        stopApps.add(appID);
                        stopApplications.add(app);
                    }
                    break;
                }

                case DISC_CHANGE_CONT: {
                    if (isApplicationActive(ap)) {
                        Log.info(ENTNAME, "Evaluating app=" + appID + " for stop");
                        isPersistent = isDiscChangePersistent(appID, newApps);
                    }

                    if (isNotPersistent(isPersistent)) {
                        /* Only not present or not disc persistent applications
                           will be stopped */
                        stopApps.add(appID);
                        stopApplications.add(app);
                    }
                    break;
                }

                case DISC_CHANGE_STOP: {
                    stopApps.add(appID);
                    stopApplications.add(app);
                    break;
                }

                case DISC_EJECT: {
                    boolean xletActive = isApplicationActive(ap);
                    if (xletActive && !attributes.isDiscBound()) {                              /* If xlet active and disc unbound it is persistent */
                        isPersistent = true;
                    }

                    if (isNotPersistent(isPersistent)) {                                        /* These applications will be stopped */
                        stopApps.add(appID);
                        stopApplications.add(app);
                    }
                    if (xletActive) {
                        Log.info(ENTNAME, "Evaluate " + appID + " as persistent=" + isPersistent + ", isDiscBound=" + attributes.isDiscBound());
                    }
                    break;
                }
                case BDJ_STOP: {
                    stopApps.add(appID);
                    stopApplications.add(app);
                    break;
                }
            }
        }

        /* text for debugging purpose */
        iterator = stopApps.iterator();
        while (iterator.hasNext()) {
            appID = (AppID) iterator.next();
            Log.debug(ENTNAME, "Going to stop " + appID);
        }

        try {

            Log.info(ENTNAME, "Stopping " + stopApps.size() + " applications" + " out of " + numberOfApps + " total");
            profile("request to stop : " + stopApps.size() + " applications");

            Log.debug(ENTNAME, "Title context: Stopping title invoked");
            // Index 0 is the single service context created on the first startTitle.
            TitleContextImpl tc = (TitleContextImpl) ServiceContextFactory.getInstance().getServiceContexts()[0];
            
            //true when the title itself is switched.
            boolean titleSwitch = false;
            if(cause == TITLE_CHANGE) {
            	titleSwitch = true;
            }
            
            // titleSwitch is true only for TITLE_CHANGE.
            tc.stopTitleConditional(stopApps, playlistFiles, accessToAllFlag, titleSwitch);

            Log.debug(ENTNAME, "Title context: Stopping title invoked returned");

        } catch (SecurityException e) {
            Log.error(ENTNAME, e, "Security exception while starting the title");
        }

        boolean appsStopped = false;

        // BDJ_STOP waits for the action execution thread to go idle, and on timeout force-destroys
        // across the whole database. Other causes poll the stopped apps and force only those.
        if (cause == BDJ_STOP) {                            /* When BDJ stop is signalled wait for the action execution thread to become idle */
            Log.info(ENTNAME, "Waiting till xlets are stopped");

            appsStopped = waitTillStopped();
            if (!appsStopped) {
                /* Force stop the xlets*/
                forceStopXlets(true, null);
            }
        } else {                                            /* Otherwise wait till all stopped applications are deleted */
            Log.info(ENTNAME, "Waiting till xlets are stopped");

            appsStopped = waitTillRemoved(stopApplications);
            if (!appsStopped) {
                /* Force stop the xlets*/
                forceStopXlets(false, stopApps);
            }
        }

        // The action thread is disposed only after the wait and any forced destroy, so pending
        // actions are handled first.
        if (cause == BDJ_STOP) {
            ActionExecutionThread.dispose();
        }
    }

    /**
     * Checks whether an Xlet is still running.
     * 
     * @param ap
     *            application or application proxy
     * @return true if the application is not in NOT_LOADED or DESTROYED
     */
    private boolean isApplicationActive(AppProxy ap) {
        boolean xletActive = false;

        if (ap != null) {
            int state = ap.getState();
            // Any state other than NOT_LOADED or DESTROYED counts as active, including LOADED and
            // PAUSED.
            xletActive = !(state == AppProxy.NOT_LOADED || state == AppProxy.DESTROYED);
        } else {
            Log.warning(ENTNAME, "Unable to retrieve proxy");
        }
        return xletActive;
    }

    /** 
     * 	Negates the given flag to keep the calling statements readable.
     * @param ispersistent the boolean to negate
     * @return the negated boolean.
     */
    private boolean isNotPersistent(boolean ispersistent) {
        return !ispersistent;
    }

    /**
     * Wait for action execution thread to finish its tasks.
     * 
     * @return true if all application are stopped before timeout
     */
    private boolean waitTillStopped() {
        Log.warning(ENTNAME, "Stopping title ");
        boolean stopped = ActionExecutionThread.waitForIdle(getStopTime());
        if (!stopped) {
            dumpApps();
            Log.warning(ENTNAME, "Stopping title failed");
        } else {
            Log.warning(ENTNAME, "Stopping title succeeded");
        }

        return stopped;
    }

    /**
     * Wait till all stopped applications are in the DELETED state.
     * 
     * @param appList
     *            list containing all the apps that will be deleted soon.
     * @return true if all app are deleted before the timeout otherwise return
     *         false.
     */
    private boolean waitTillRemoved(List appList) {
        // Polls every 200 ms until all apps are deleted or the deadline passes. With the default
        // 30000 ms that is about 150 checks. An interrupt is swallowed and polling continues. A
        // stop time of zero or less skips the loop, so the result is false even for an empty list.
        long finishTime = System.currentTimeMillis() + getStopTime();
        boolean removed = false;
        while (!removed && finishTime > System.currentTimeMillis()) {
            removed = allRemoved(appList);
            if (!removed) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        }
        return removed;
    }

    /**
     * Check whether all applications are already removed.
     * 
     * @param appList
     *            application list
     * @return true if all applications are removed else false.
     */
    private boolean allRemoved(List appList) {
        Iterator it = appList.iterator();
        while (it.hasNext()) {
            Application app = (Application) it.next();
            if (!app.isDeleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dump information of the applications
     */
    private void dumpApps() {
        Enumeration idList = null;
        AppsDatabase ordered = AppsDatabase.getAppsDatabase();
        CurrentServiceFilter filter = new CurrentServiceFilter();
        idList = ordered.getAppIDs(filter);
        while (idList.hasMoreElements()) {
            AppID id = (AppID) idList.nextElement();
            if (ordered != null) {
                AppProxy proxy = ordered.getAppProxy(id);
                AppAttributes attr = (AppAttributes) ordered.getAppAttributes(id);

                if (proxy != null && attr != null) {
                    Log.debug(ENTNAME, "Application = " + attr.getIdentifier() + ", class=" + attr.getClass() + " current state= " + dumpState(proxy.getState()));
                }
            }
        }
        // The log reads index 0 as loaded, 1 as paused, 2 as started and 3 as destroyed, so the
        // array needs at least four entries.
        int[] stats = ActionExecutionThread.getStates();
        Log.debug(ENTNAME, "Started : " + stats[ActionExecutionThread.STATE_STARTED] + ", Paused :" + stats[ActionExecutionThread.STATE_PAUSED]
                + " , destroyed : " + stats[ActionExecutionThread.STATE_DESTROYED] + ", loaded " + stats[ActionExecutionThread.STATE_LOADED]);
    }

    /**
     * Retrieve the state info for logging back to readable form
     * 
     * @param state the application state
     * @return description of state
     */
    private String dumpState(int state) {
        // Any state not listed prints as "?????".
        String name = "?????";
        switch (state) {
            case AppProxy.DESTROYED:
                name = "DESTROYED";
                break;

            case AppProxy.NOT_LOADED:
                name = "NOT_LOADED";
                break;

            case DVBJProxy.LOADED:
                name = "LOADED";
                break;

            case AppProxy.PAUSED:
                name = "PAUSED";
                break;

            case AppProxy.STARTED:
                name = "STARTED";
                break;
        }

        return name;
    }

    /**
     * Make the jars not used by the appID's no longer visible.
     * 
     * @param apps
     *            list of apps which are still in use.
     */
    private void publishUnusedJars(Enumeration apps) {
        List idlist = new Vector();

        if (apps.hasMoreElements()) {
            while (apps.hasMoreElements()) {
                AppID appID = (AppID) apps.nextElement();
                idlist.add(appID);
            }
        }
        // The enumeration is consumed here. With no running apps an empty array is passed.
        AppID[] uniqueIDs = new AppID[idlist.size()];
        uniqueIDs = (AppID[]) idlist.toArray(uniqueIDs);
        JarInfoManager.unmountUnusedJars(uniqueIDs);
    }

    /**
     * Request the stack to start a new title.
     * 
     * @param titleNumber
     *            number of the title to start
     * @param immediate
     *            flag passed on to the native title change request.
     */
    public static void requestStartTitle(int titleNumber, boolean immediate) {
        BDJManager.nativeRequestTitleChange(titleNumber, immediate);
    }

    public static void requestStopTitle() {
    }

    /**
     * Accessor to get the current title played
     * 
     * @return value of the title number
     */
    public static int getCurrentTitle() {
        return currentTitle;
    }

    /**
     * Set the current title.
     * 
     * @param currentTitle the number of the current title
     */
    public static void setCurrentTitle(int currentTitle) {
    	ApplicationManager.currentTitle = currentTitle;
    }

    /**
     * Make the jars in the list mountable, note a subsequent unmountUnusedJars
     * call flushes the list of jars.
     * 
     * @param mountableJarIds
     *            ids of the mountable jars as decimal strings
     * @param baseJarData
     *            containing the info on how to create the apps.
     */
    public void publishNewMountableJars(List mountableJarIds, List baseJarData) {
        // Example: IDs "1","2","1", with app A based on jar 1 and app B on jar 3. The duplicate 1
        // is warned and kept once, and B is skipped. The result is {1:[A], 2:[]}, in HashMap
        // order. Jars with no app are still published.
        Map map = new HashMap();

        /* First add the keys of the new mountable jars to the map */
        Iterator iterator = mountableJarIds.iterator();
        while (iterator.hasNext()) {
            // jar id
            String key = (String) iterator.next();
            // IDs must be decimal strings. A non-numeric ID throws NumberFormatException before
            // setMountableJars, so nothing is published.
            int jarId = Integer.parseInt(key);
            Integer jarIdInt = new Integer(jarId);

            ArrayList appList = (ArrayList) map.get(jarIdInt);
            if (appList == null) {
                /* new key */
                appList = new ArrayList();
                map.put(jarIdInt, appList);

            } else {
                /* Situation in which we have multiple jarlocations */
                Log.warning(ENTNAME, "Jar exists multiple times in mountable jar list (appcacheinfo)");
            }
        }
        /*
         * Now link each app to its base jar, which has to be part of the
         * mountable list.
         */
        iterator = baseJarData.iterator();
        while (iterator.hasNext()) {
            BDJAppData baseJarElement = (BDJAppData) iterator.next();

            /* jarId contains the base jar of the app */
            int jarId = baseJarElement.getJarId();
            AppID appID = baseJarElement.getAppAttribute().getIdentifier();
            /* verify that the jarId is actually exists in the map */
            Integer jarIdInt = new Integer(jarId);

            ArrayList apps = (ArrayList) map.get(jarIdInt);
            if (apps == null) {
                Log.warning(ENTNAME, "Base jar defined which is not in mountable jar list :" + jarIdInt);
                continue; // forward to the next base app
            } else {
                apps.add(appID);
            }
        }

        JarMountInfo[] infos = new JarMountInfo[map.size()];
        int index = 0;
        Iterator keys = map.keySet().iterator();
        while (keys.hasNext()) {
            Integer key = (Integer) keys.next();
            ArrayList appList = (ArrayList) map.get(key);
            infos[index++] = new JarMountInfo(key, appList);
        }
        JarInfoManager.setMountableJars(infos);

    }

    /**
     * Initialize the Bluray application manager
     */
    private synchronized void initialize() {

        autoFinishTitle = false;

        /* Retrieve the application database */
        appDB = (AppsDatabaseImpl) AppsDatabase.getAppsDatabase();

        runningApplicationsFilter = new RunningApplicationsFilter();
        currentServiceFilter = new CurrentServiceFilter();
    }

    /**
     * The order is database, action thread, then the title context and factory, the last two only
     * if a title ever started. Clearing hasStartedOnce makes the next startTitle create the
     * service context again.
     */
    void dispose() 
    {
        if (appDB != null) 
        {
            appDB.dispose();
            appDB = null;
        }

        ActionExecutionThread.dispose();

        if (hasStartedOnce) 
        {
            TitleContextImpl tc = (TitleContextImpl) ServiceContextFactory.getInstance().getServiceContexts()[0];
            if (tc != null) 
            {
                tc.destroy();

            }
            ServiceContextFactoryImpl.destroy();
            hasStartedOnce = false;
        }
    }

    /**
     * When wholeDB is true the list argument is ignored.
     */
    private void forceStopXlets(boolean wholeDB, List list) {
        List applications = null;
        if (wholeDB) {
            applications = appDB.getAppIDs();
        } else {
            applications = list;
        }
        Iterator it = applications.iterator();
        while (it.hasNext()) {
            AppID appID = (AppID) it.next();

            /* Retrieve the application from the appDB */
            Application app = appDB.getApplication(appID);
            if (app != null) {

                // Only apps marked to be deleted get a synthesized action 9 destroy. An exception
                // is logged per app and the loop goes on with the next one.
                if (app.willBeDeleted()) {
                    XletAction action = new XletAction(app, XletAction.REMOVE_XLET);
                    try {
                        app.xletDestroyed(action);
                    } catch (Exception e) {
                        Log.error(ENTNAME, "force xletDestroyed for appID= " + appID + ", failed due to " + e.getMessage());
                    }
                }

            }
        }
    }

    private int getStopTime() {
        // The stop timeout in milliseconds comes from a system property. A missing or non-integer
        // value gives the default of 30000.
        return Integer.getInteger("philips.bluray.title.stoptime", 30000).intValue();
    }

}
