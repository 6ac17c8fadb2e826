/*
 * Acts both as the lifecycle proxy for one xlet and as that xlet's own context. The public
 * lifecycle calls (load, init, start, pause, resume, stop, remove) only queue an XletAction on
 * ActionExecutionThread. getAction maps a requested action and the current state to the single
 * step that can run next. The xlet* callbacks record the new state, then either tell listeners
 * about the finished transition or queue the same action again for its next step. Destroying tears
 * down the xlet's class loader and thread group; removal then drops the listeners and deletes the
 * entry from the AppsDatabase.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.net.BDApplicationLocator;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;

public class Application implements DVBJProxy, XletContext,
		ServiceContentHandler {

	private final String ENTNAME = this.getClass().getName();

	private AppID appID;

	private Xlet xlet;

	private String classpath;

	private String xletClassName;

	private ClassLoader classLoader;

	/**
	 * Volatile because getState reads it without locking, while setCurrentState writes it under
	 * the object lock.
	 */
	private volatile int currentState;

	/**
	 * Set by remove; after that, every stop request is queued as forced.
	 */
	private boolean forcedStop;

	private CleanListenerManager listenerManager;

	private ApplicationManager appManager;

	private AppContext appContext;

	/**
	 * Set by remove when removal is requested, and reported by willBeDeleted.
	 */
	private boolean toBeDeleted = false;

	/**
	 * Set once removeApplication has finished; from then on, start only logs a warning.
	 */
	private boolean deleted = false;

	/**
	 * Set at the end of xletDestroyed and cleared by xletInitialized; while it is set,
	 * setCurrentState refuses STARTED and PAUSED.
	 */
	private boolean destroyed = false;

	/**
	 * Claimed by canDestroy so that only one destroy runs per load; xletLoaded clears it again.
	 */
	private boolean destroyFlag = false;
	/**
	 * Whether the xlet has been started since it was last loaded. A start
	 * request on a PAUSED xlet only leads to a START action if it has not.
	 */
	boolean hasBeenActive = false;
	
	private void profile(String msg) {
		ApplicationManager.profile(msg);
	}

	public Application(ApplicationManager appManager, AppID appID,
			String classpath, String xletClassName, AppContext appContext) {


		this.appManager = appManager;

		this.appID = appID;
		profile("entering Constructor of " + appID);

		this.classpath = classpath;
		this.xletClassName = xletClassName;
		this.appContext = appContext;
		this.currentState = DVBJProxy.NOT_LOADED;
		this.listenerManager = new CleanListenerManager(
				new AppStateChangeListenerAdapter());
		this.destroyFlag = false;
		this.forcedStop = false;

		classLoader = null;

		xlet = null;
		profile("Leaving Constructor of " + appID);
	}

	Xlet getXlet() {
		return xlet;
	}

	AppID getAppID() {
		return appID;
	}

	public String getClassName() {
		return xletClassName;
	}

	String getClassPath() {
		return classpath;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}
	
	void setAppContext(AppContext appContext) {
		//Do not notify ClassLoader
		this.appContext = appContext;
	}
	
	/**
	 * Does nothing until a class loader exists; after that it passes the new path and context to
	 * the loader, which setAppContext deliberately does not do.
	 */
	void update(AppContext appContext,	String classPath) {
		if (classLoader != null) {
			((BDJClassLoader) classLoader).update(makeURL(classPath), appContext);			
		}
	}
	
	private URL[] makeURL(String path) {
		// Entries are split on ';', so "a.jar;b.jar" gives two file URLs. An empty path gives an
		// empty array, and an entry that fails to convert is logged and skipped.
		StringTokenizer tokenizer = new StringTokenizer(path, ";");
		Vector vector = new Vector(tokenizer.countTokens());
		URL urls[] = null;
		while (tokenizer.hasMoreTokens()) {
			File file = new File(tokenizer.nextToken());
			try {
				vector.add(file.toURL());
			} catch (MalformedURLException e) {
				Log.error(ENTNAME, "Malformed url :");
			}
		}
		urls = new URL[vector.size()];
		vector.copyInto(urls);
		return urls;
	}

	void setClassParam(String classPath, String className) {
		classpath = classPath;
		xletClassName = className;
	}

	private void requestStateChange(int action) throws IllegalArgumentException {
		requestXletAction(action);
	}
	
	private void requestStateChange(int action, boolean forced) throws IllegalArgumentException {
		requestXletAction(action, forced);
	}

	/*
	 * Maps a requested transition (1 load, 2 init, 3 pause, 4 start, 5 stop,
	 * 6 resume, 9 remove) and the current state to the xlet action to
	 * execute (1 load, 2 init, 3 pause, 4 start, 5 destroy, 9 remove), or 0
	 * if no action is possible.
	 */
	int getAction(int action) {
		// Worked for START: NOT_LOADED maps to LOAD, LOADED maps to INIT, and PAUSED maps to START
		// only while hasBeenActive is false, so an xlet that was started and then paused needs
		// RESUME instead.
		int mappedAction = XletAction.INVALID;
		switch (action) {
		case XletAction.LOAD_XLET:
			/*
			 * From NOT_LOADED a LOAD is possible; from LOADED no action is
			 * taken since the xlet is already present
			 */
			if (currentState == DVBJProxy.NOT_LOADED) {
				mappedAction = XletAction.LOAD_XLET;
			}
			break;
		case XletAction.INIT_XLET:
			if (currentState == DVBJProxy.NOT_LOADED) {
				mappedAction = XletAction.LOAD_XLET;
			} else if (currentState == DVBJProxy.LOADED) {
				mappedAction = XletAction.INIT_XLET;
			}
			break;
		case XletAction.PAUSE_XLET:
			if (currentState == DVBJProxy.STARTED) {
				mappedAction = XletAction.PAUSE_XLET;
			}
			break;
		case XletAction.START_XLET:
			if (currentState == DVBJProxy.NOT_LOADED) {
				mappedAction = XletAction.LOAD_XLET;
			} else if (currentState == DVBJProxy.LOADED) {
				mappedAction = XletAction.INIT_XLET;
			} else if (currentState == DVBJProxy.PAUSED && !hasBeenActive) {
				mappedAction = XletAction.START_XLET;
			}
			break;
		case XletAction.DESTROY_XLET: {
			// NOT_LOADED gives a silent destroy, and DESTROYED gives INVALID, so a second destroy
			// is logged as invalid.
			if (currentState != DVBJProxy.DESTROYED
					&& currentState != DVBJProxy.NOT_LOADED) {
				mappedAction = XletAction.DESTROY_XLET;
			} else if (currentState == DVBJProxy.NOT_LOADED) {
				mappedAction = XletAction.SILENT_DESTROY_XLET;
			}
		}
			break;
		case XletAction.RESUME_XLET:
			if (currentState == DVBJProxy.PAUSED) {
				mappedAction = XletAction.START_XLET;
			}
			break;
		case XletAction.REMOVE_XLET:
			{
				// A running xlet is destroyed first; only once it is DESTROYED or NOT_LOADED is
				// the removal itself mapped.
				if (currentState != DVBJProxy.DESTROYED
						&& currentState != DVBJProxy.NOT_LOADED) {
									mappedAction = XletAction.DESTROY_XLET;
				} 
				else {
					//If the state is DESTROYED or NOT_LOADED
					mappedAction = XletAction.REMOVE_XLET;
				}
			}
			break;
		}

		if (mappedAction == XletAction.INVALID) {
			// no action possible as given action and current state don't permit
			// to create a valid XletAction.
			Log.warning(ENTNAME, "Invalid action. CurrentState="+currentState+", requested action="+action);
			return XletAction.INVALID;
		}
		return mappedAction;
	}

	public int getState() {
		return currentState;
	}

	private synchronized void setCurrentState(int state) {
			// Once destroyed, only DESTROYED, NOT_LOADED and LOADED are accepted; a late STARTED
			// or PAUSED is logged and currentState stays unchanged.
			if ((state != DVBJProxy.DESTROYED
					&& state != DVBJProxy.NOT_LOADED &&
					state != DVBJProxy.LOADED) 
					&& destroyed) {
				Log.warning(ENTNAME, "App. request to state=started/paused while already destroyed. Skip");
				return;
			}
			// ActionExecutionThread is given the old and new state before the field changes.
			ActionExecutionThread.setCurrentState(currentState, state);
		currentState = state;		
	}

	public void remove() {
		toBeDeleted = true;
		forcedStop = true;
		// Queued as forced; getAction turns REMOVE into DESTROY while the xlet is running.
		requestXletAction(XletAction.REMOVE_XLET, forcedStop);
	}
	
	private void requestXletAction(int action, boolean forced) {		
		ActionExecutionThread.queueAction(this.appManager,
				new XletAction(this, action, forced), false);
	}

	private void requestXletAction(int action) {		
		ActionExecutionThread.queueAction(this.appManager,
				new XletAction(this, action), false);
	}

	private void requestNextXletAction(XletAction ta) {
		ActionExecutionThread.queueAction(this.appManager, ta, true);
	}

	void xletLoaded(ClassLoader classLoader, Xlet xlet,
			XletAction nextAction) {

		this.xlet = xlet;
		this.classLoader = classLoader;
		// Reset so that a freshly loaded xlet can pass canDestroy again.
		this.destroyFlag = false;
		setCurrentState(DVBJProxy.LOADED);
		// A plain LOAD request is complete here, so listeners are told. A longer request has the
		// same action object queued again with the true flag, so its next step follows.
		if (nextAction.getAction() == XletAction.LOAD_XLET) {
			notifyTransition(nextAction.getFromState(),
					DVBJProxy.LOADED, false);
		} else {
			requestNextXletAction(nextAction);
		}
	}

	void xletInitialized(XletAction nextAction) {
		// Must be cleared before PAUSED is set, because setCurrentState drops PAUSED while
		// destroyed is still true.
		this.destroyed = false;
		setCurrentState(DVBJProxy.PAUSED);
		if (nextAction.getAction() == XletAction.INIT_XLET) {
			notifyTransition(nextAction.getFromState(),
					DVBJProxy.PAUSED, false);
		} else {
			requestNextXletAction(nextAction);
		}
	}

	void xletStarted(XletAction nextAction) {
		profile("xlet started " + this.appID);
 		setCurrentState(DVBJProxy.STARTED);
 		hasBeenActive = true;
		// Nothing is queued again here, since STARTED is the last step; listeners are told only
		// for START or RESUME requests.
		if (nextAction.getAction() == XletAction.START_XLET || nextAction.getAction() == XletAction.RESUME_XLET) {
			notifyTransition(nextAction.getFromState(),
					DVBJProxy.STARTED, false);
		}
	}

	void xletRemoved() {
		profile("xlet removed" + this.appID);
		removeApplication();
	}

	void xletPaused(XletAction nextAction) {
		if (nextAction != null) {
			setCurrentState(DVBJProxy.PAUSED);
			if (nextAction.getAction() == XletAction.PAUSE_XLET) {
				notifyTransition(nextAction.getFromState(),
						DVBJProxy.PAUSED, false);
			} else {
				requestNextXletAction(nextAction);
			}
		} else {
			// A null action means the pause came from the xlet itself through notifyPaused, so the
			// state before the change becomes the from-state.
			int fromState = currentState;
			// external event, create an AppStateChangeEvent and notify
			// listeners
			setCurrentState(DVBJProxy.PAUSED);
			notifyTransition(fromState, DVBJProxy.PAUSED, false);
		}
	}

	void notifyFailure(int action) {
		// Actions not listed below, such as REMOVE_XLET, keep this initial 8 as the reported
		// target. The event is sent from the unchanged current state with the error flag set.
		int toState = 8;
		switch (action) {
		case XletAction.LOAD_XLET:
			toState = DVBJProxy.LOADED;
			break;
		case XletAction.INIT_XLET:
			toState = DVBJProxy.PAUSED;
			break;
		case XletAction.PAUSE_XLET:
			toState = DVBJProxy.PAUSED;
			break;
		case XletAction.START_XLET:
			toState = DVBJProxy.STARTED;
			break;
		case XletAction.DESTROY_XLET:
			toState = DVBJProxy.DESTROYED;
			break;
		case XletAction.RESUME_XLET:
			toState = DVBJProxy.STARTED;
			break;
		}
		// populate fromState with current state
		Log.debug(ENTNAME,
				"failure in transition request action = " + action
						+ ", currentState =" + this.currentState);
		// populate toState with deduced value from given action (done above)
		notifyTransition(this.currentState, toState, true);
	}
	
	private boolean canDestroy() {
		// Test and set under the lock: if notifyDestroyed's thread and a queued DESTROY race, only
		// the first goes on, and the other goes to renotifyTransition.
		synchronized (this) {
			if (this.destroyFlag)
				return false;
			this.destroyFlag = true;
			return true;
		}
	}

	/**
	 * Also called with a null action from the thread started by
	 * notifyDestroyed().
	 */
	void xletDestroyed(XletAction nextAction) {
		Log.info(ENTNAME, "XletDestroyed invoked for appId="+this.appID);
		if (!canDestroy()) {
			renotifyTransition(nextAction);
			return;
		}
		// Resources are released before any state change is announced.
		destroyApplication();

		if (nextAction != null) {
			setCurrentState(DVBJProxy.DESTROYED);
			notifyTransition(nextAction.getFromState(),
					DVBJProxy.DESTROYED, false);
		} else {
			int fromState = currentState;
			setCurrentState(DVBJProxy.DESTROYED);
			notifyTransition(fromState, DVBJProxy.DESTROYED, false);
		}

		// Afterwards DESTROYED has been announced; next, removal finishes if it was requested, the
		// executor entry is dropped, and the state becomes NOT_LOADED, which setCurrentState
		// accepts even while destroyed is set.
		this.destroyed = true;
		profile("xlet destroyed " + this.appID);

		// If this is called because remove was called and now the application
		// is destroyed
		if (null != nextAction && nextAction.getAction() == XletAction.REMOVE_XLET) {
			xletRemoved();
		}
		ActionExecutionThread.destroy(this);
		setCurrentState(DVBJProxy.NOT_LOADED);
		
	}
	
	private void renotifyTransition(XletAction nextAction) {
		Log.info(ENTNAME, "xletDestroyed invoked but skipped since xlet already destroyed/being destroyed");
		
		// If the first destroy has already finished and the state is NOT_LOADED, listeners still
		// get a DESTROYED event; while it is still running, nothing is sent here.
		if(this.currentState == DVBJProxy.NOT_LOADED) {
			notifyTransition(nextAction == null ? this.currentState : nextAction.getFromState(), 
					DVBJProxy.DESTROYED, false);
		}
		
		// If this is called because remove was called and now the application
		// is destroyed
		if ((null != nextAction) && (nextAction.getAction() == XletAction.REMOVE_XLET)) {
			xletRemoved();
		}
    }
	
	public void notifyDestroyed() {
		try {
			// The thread is started inside doPrivileged and the call returns at once, so teardown
			// runs on the "j-destroyXlet" thread rather than on the caller's thread.
			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() {
					DestroyThread destroyThread = new DestroyThread();
					destroyThread.setName("j-destroyXlet");
					destroyThread.start();
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			Log.error(ENTNAME, e);
		}
	}

	public class DestroyThread extends Thread {
		public void run() {
			xletDestroyed(null);
			ActionExecutionThread.checkRunning();	
		}
	}

	public void notifyPaused() {
		// Unlike notifyDestroyed, this runs on the caller's thread.
		xletPaused(null);
		ActionExecutionThread.checkRunning();
	}

	public void resumeRequest() {
		// A request in any other state is ignored.
		if(currentState == DVBJProxy.PAUSED) {
			resume();
		}
	}
	
	// *************************************************************************************

	// Implementing XletContext Interface.
	// ****************************************************************************

	public Object getXletProperty(String key) {
		AppAttributes attrib = AppsDatabase.getAppsDatabase()
				.getAppAttributes(appID);
		// Goes through AppAttributesImpl.getProperty, so array values come back as copies.
		return ((AppAttributesImpl) attrib).getProperty(key);
	}

	public void addAppStateChangeEventListener(AppStateChangeEventListener listener) {
		if (listener != null) {
			listenerManager.addListener(listener);
		}
	}

	public void removeAppStateChangeEventListener(
			AppStateChangeEventListener listener) {
		ListenerManager ml = listenerManager;
		// listenerManager becomes null once the application has been removed.
		if (listenerManager != null && listener != null) {
			ml.removeListener(listener);
		}
	}

	public void pause() {
		this.requestStateChange(XletAction.PAUSE_XLET);
	}

	public void resume() {
		this.requestStateChange(XletAction.RESUME_XLET);
	}

	public void start() {
		start(null);
	}

	public void start(String[] args) {
		// Checked first, so a refused start also leaves the caller parameters unchanged.
		if (!appManager.canStartXlet()) {
			Log.info(ENTNAME, "Xlet start refused since system is stopping/stopped");
			return;
		}
		Log.info(ENTNAME,"Free memory : "+ Runtime.getRuntime().freeMemory());
		if (deleted) {
			Log.warning(ENTNAME,
					"Trying to start an application which has been deleted");
		}
		else {
			// With null args, as passed by start(), the caller parameters stored earlier are kept.
			if (args != null) {
				((AppAttributesImpl) AppsDatabase.getAppsDatabase().getAppAttributes(appID))
					.setCallerParameters(args);
			}
			this.requestStateChange(XletAction.START_XLET);
		}
	}
	

	public void stop(boolean forcedRequest) {
		boolean forced = forcedRequest;
		// After remove, forcedStop overrides a non-forced request.
		if (forcedStop) {
			forced = true;
		}
		this.requestStateChange(XletAction.DESTROY_XLET, forced);	
	}

	public void init() {
		this.requestStateChange(XletAction.INIT_XLET);
	}

	public void load() {
		this.requestStateChange(XletAction.LOAD_XLET);
	}

	private void notifyTransition(int fromState, int toState, boolean isErrorTransition) {
		// Read into a local because removeApplication sets the field to null; after that, no
		// events are sent.
		ListenerManager ml = listenerManager;
		if (ml != null) {
			ml.dispatchEvent(new AppStateChangeEvent(appID,
					fromState, toState, this, isErrorTransition));
		}
	}

	// *************************************************************************
	// Implementing ServiceContentHandler

	public Locator[] getServiceContentLocators() {
		try {
			// An InvalidLocatorException is rethrown unchecked, carrying only its message.
			return new Locator[] { new BDApplicationLocator(DiscManager
					.getDiscManager().getCurrentDisc().getId(), 0xFFFF, 1999) };
		} catch (InvalidLocatorException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	// *****************************************************************************************************

	public AppContext getAppContext() {
		return appContext;
	}

	boolean willBeDeleted() {
		return toBeDeleted;
	}

	boolean isDeleted() {
		return deleted;
	}

	void removeApplication() {
		// Makes removal run at most once, even when it is reached from both xletDestroyed and
		// renotifyTransition.
		if (deleted) {
			return;
		}
		ListenerManager ml = listenerManager;
		// Cleared before the listeners are removed, so later notifyTransition calls send nothing.
		listenerManager = null;
		if (ml != null) {
			ml.removeListeners();
		}
		
		ActionExecutionThread.destroy(this);
		AppsDatabase db = AppsDatabase.getAppsDatabase();
		if (db == null) {
			Log.warning(ENTNAME, "AppsDatabase is null");
		}
		else {
			((AppsDatabaseImpl) db).removeApplicationFromDB(appID);
		}
		this.deleted = true;		
	}

	void destroyApplication() {
		Log.info(ENTNAME, "request to destroy resources for " + classLoader);
		// The loader's destroy listeners run first, before the threads are stopped and the loader
		// is destroyed.
		if (classLoader != null) {
			Log.info(ENTNAME, "invoke destroy listeners for classloader= "
					+ classLoader);
			DestroyListenerManager.destroy(classLoader);
		}
		xlet = null;
		// Reset so that after a reload, START on the PAUSED xlet maps to START again.
		hasBeenActive = false;
		ThreadGroup threadGroup = ActionExecutionThread.getThreadGroup(this);
		// A missing group is only logged; the class loader below is still destroyed.
		if (threadGroup != null) { // kill threadgroup only if not already
								 // killed
			ActionThread xletActionThread = ActionExecutionThread.getActionThread(this);
			// The action thread's own thread, if there is one, is passed to
			// ThreadResource.stopThreads as a separate list next to the group.
			List applicationThreads = new ArrayList();

			if (xletActionThread != null) {
				applicationThreads.add(xletActionThread.getThread());
			}
			ThreadResource.stopThreads(threadGroup, applicationThreads);
		} else {
			Log.error(ENTNAME,
					"Unable to find ThreadGroup for application " + appID);
		}

		//When unloading the classLoader, it should be assumed nothing is left behind
		//that can prevent the classloader garbage collected. Please refer to
		//destroy method in BDJClassLoader.
		if (classLoader instanceof BDJClassLoader) {
			((BDJClassLoader) classLoader).destroy();
		}
		else if (classLoader != null) {
			Log.error(ENTNAME, "Xlet not loaded with BDJClassloader or classloader already destroyed, classloader=" + classLoader);
		}
		
		// With no loader left, getClassLoader returns null and update does nothing.
		classLoader = null;
	}
}
