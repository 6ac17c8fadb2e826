package com.philips.bluray.io.dsmcc;

import com.philips.bluray.application.lifecycle.AppsDatabaseImpl;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.dsmcc.DSMCCObject;
import org.dvb.dsmcc.NotLoadedException;

/**
 * This class allows to find DSMCC objects by their path. 
 * An <code>AppStateChangeEventListener</code> listens for terminating 
 * applications and unloads all objects loaded by the appropriate 
 * applications.
 */
public final class DSMCCObjectRegistry implements AppStateChangeEventListener {
	/**
	 * Created lazily by getInstance. The static block loads native IDs when the class initialises,
	 * before the first instance exists.
	 */
	private static DSMCCObjectRegistry instance;
	/**
	 * Maps AppID to a Hashtable of absolute path to DSMCCObject. Hashtable rejects null keys and
	 * values, so a null AppID or absolute path throws.
	 */
	Map registeredApps = new Hashtable();
	
	/**
	 * Provides access to the one and only instance of
	 * <code>DSMCCObjectRegistry</code>. The instance is created if it does not 
	 * already exist.
	 * 
	 * @return the one and only instance of the <code>DSMCCObjectRegistry</code>
	 */
	public static final synchronized DSMCCObjectRegistry getInstance() {
		if (instance == null) {
			instance = new DSMCCObjectRegistry();
		}
		return instance;
	}

	/**
	 * Called when the state of one of the registered applications changes.
	 * If the application has been destroyed all its registered objects are
	 * unloaded and released. 
	 * 
	 * @param event A <code>AppStateChangeEvent</code> which is communicating the change 
	 * of state.
	 */
	public void stateChange(final AppStateChangeEvent event) {
		// stop activity if app is destroyed (state 1)
		if (event.getToState() == AppProxy.DESTROYED) {
			synchronized (this) {
				AppID appId = event.getAppID();
				Map objectList = (Map)registeredApps.get(appId);
				if (objectList != null) {
					// Iterates over a copy so that changes to the per-app map during the unloads
					// cannot disturb this loop.
					Hashtable clone = new Hashtable(objectList);
					Iterator it = clone.values().iterator();
					while (it.hasNext()) {
						DSMCCObject o = (DSMCCObject)it.next();
						if (o.isLoaded()) {
							try {
								o.unload();
							}
							catch (NotLoadedException nle) {
								// ignore
							}
						}
					}
					// The whole app entry is dropped, so a later register for the same AppID
					// creates a new map and adds the listener again.
					registeredApps.remove(appId);		
				}
			}
		}
	}
	
	/**
	 * Registers a DSMCC object for the given <code>AppID</code>.
	 */
	public synchronized void register(DSMCCObject obj, AppID appId) {
		Map objectList = (Map)registeredApps.get(appId);
		if (objectList == null) {
			objectList = new Hashtable();
			registeredApps.put(appId, objectList);
			// register the lifecycle listener for the application
			final AppsDatabaseImpl appDatabaseImpl = (AppsDatabaseImpl)AppsDatabase.getAppsDatabase();
			// The proxy lookup runs with this class's privileges, not with those of the calling
			// application.
			AppProxy proxy = (AppProxy)AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return appDatabaseImpl.getAppProxy(appId);
				}
			});
			if (proxy != null) {
				proxy.addAppStateChangeEventListener(this);
			}
		}
		String absoluteName = obj.getAbsolutePath();
		// Keyed by absolute path, so registering a second object with the same path for the same
		// app replaces the first.
		objectList.put(absoluteName, obj);
	}
	
	public synchronized void unregister(DSMCCObject obj, AppID appId) {
		// Unknown apps are ignored. An app whose map has become empty keeps its entry until it is
		// destroyed.
		Map objectList = (Map)registeredApps.get(appId);
		if (objectList != null) {
			objectList.remove(obj.getAbsolutePath());
		}
	}
	
	/**
	 * Identifies the DSMCCObject with the given absolute name.
	 * Returns <code>null</code> if no such object is registered.
	 */
	public static DSMCCObject find(String absoluteName) {
		DSMCCObject o = null;
		DSMCCObjectRegistry r  = DSMCCObjectRegistry.getInstance();
		// Returns the first app map that holds the path. If several apps registered the same path,
		// which object wins depends on Hashtable order. The walk holds the instance lock that
		// register, unregister and stateChange hold while they change the maps.
		synchronized (r) {
			Iterator it = r.registeredApps.values().iterator();
			while (it.hasNext()) {
				Map objectList = (Map)it.next();
				o = (DSMCCObject)objectList.get(absoluteName);
				if (o != null) {
					break;
				}
			}
		}
		return o;
	}
	
	private static final native void initIDs();

	static {
		/*
		 * Initialize the native side.
		 */
		initIDs();
	}

}
