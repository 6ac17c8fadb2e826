package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.BDJOControl;
import com.philips.bluray.application.bdjo.BDJOParseException;
import com.philips.bluray.application.bdjo.BDJPlayListData;
import com.philips.bluray.application.bdjo.TableOfAccessiblePlayLists;
import com.philips.bluray.application.config.SystemConfig;
import com.philips.bluray.application.util.ReadersWriter;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.test.Assert;
import com.philips.bluray.ti.DiscManagerImpl;
import com.philips.bluray.ti.TIDatabase;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscInsertedEvent;
import org.bluray.ti.DiscManager;

/**
 * BDJManager is the core of the Java subsystem. This class receives lifecycle commands from the native distribution
 * subsystem and processes them.
 */
public class BDJManager implements Runnable, JPINativeEventListener, ListenerAdapter {
	/** JPINativeEventListener listens to native lifecycle events. */
	private ListenerManager nativeListenerManager = null;

	/** This ListenerManager receives events from BDJManager. */
	private ListenerManager stateListenerManager = null;

	/**
	 * Set by getInstance and cleared by dispose; queueCommand and stateChange treat null as "no
	 * manager running".
	 */
	private static BDJManager instance;

	private ApplicationManager appManager = null;
	// the default is not to generate events
	private static boolean eventingEnabled = false;

	/**
	 * Result codes of executeSelect and executeDiscChange. NO_DISC_ID has no case in
	 * executeCommand and lands in its default branches.
	 */
	private static final int FAILURE_BDJO = 1;
	private static final int START_OK = 2;
	private static final int CHANGE_OK = 3;
	private static final int NO_DISC_ID = 4;

	private static final String ENTNAME = BDJManager.class.getName();
	private boolean initialized = false;

	/** When the boolean is false, the thread should stop. */
	private boolean shouldContinue = true;

	/** Queue that holds the command from the JPI interface. */
	private Vector queue = null;

	/** This is the command thread. */
	private Thread commandThread = null;

	/** The command lock. */
	private static final Object commandLock = new Object();

	/** Boolean that indicates that this object is disposed or not. */
	private boolean disposed = false;

	/** The BDJO control which is used to retrieve the current BDJO file and to give item from it */
	private BDJOControl bdjoControl = null;

    /**
     * Set even when loading fails or the properties are missing, so loading is attempted only once
     * per process.
     */
    private static boolean initLib = false;
	

	private static void initLibraries() {
    	if (!initLib) {
    		// Both properties must be set, otherwise nothing is loaded. Example: path "/opt/lib"
    		// and name "libbd.so" give "/opt/lib/libbd.so".
    		final String libName = System.getProperty("bluray.library.name");
    		final String libPath = System.getProperty("java.library.path");
            String fullPath = null;
    		if(libName != null && libPath != null) {
        		try {
        			if(!libName.endsWith(File.separator))
        				fullPath = libPath + File.separator + libName;
        			else
        				fullPath = libPath + libName;
        	    	System.load(fullPath);
        		} catch (Throwable e) {
        			System.err.println("Failed to load library :" + fullPath);
        			e.printStackTrace();
        		}
            }
        }
        initLib = true;
	}
	
	public static void main(final String[] args) {
		initLibraries();
		try {
			// Only the presence of the property matters; its value is ignored.
			if (System.getProperty("bluray.security.disable")!=null) {
				System.err.println("!!!!! Security check on jars is disabled ");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Creating the singleton starts the command thread; eventing to the native side is enabled
		// only after that.
		getInstance();
		BDJManager.setJPIEventing(true);
	}

	/**
	 * Stops the BDJManager thread and dispose all resources.
	 */
	public void dispose() {
		// Stops the command loop first so no further commands run while the application manager is
		// torn down.
		if (!disposed) {
			if (commandThread != null) {
				requestStop();
			}
			ActionExecutionThread.stop();

			if (appManager != null) {
				appManager.dispose();
				appManager = null;
				// The pending queue is cleared only when an application manager existed.
				queue.removeAllElements();
			}
			// With instance null, queueCommand drops any command that arrives from now on.
			instance = null;

			if (commandThread != null && commandThread.isAlive()) {
				Log.warning(ENTNAME, "bdjmanager" + " command thread could not be stopped");
			}
			commandThread = null;

			// stateListenerManager is nulled but stateChange checks for null, so late state
			// changes are ignored rather than dispatched.
			nativeListenerManager.removeListeners();
			stateListenerManager.removeListeners();
			stateListenerManager = null;

			SystemResource.getInstance().dispose(SystemResource.SHUTDOWN);
			disposed = true;

			System.gc();
		}
	}

	/**
	 * Queue a lifecycle command for execution and wake up the lifecycle command thread.
	 * Order of execution is the order of queueing.
	 * 
	 * @param command
	 *            Lifecycle command to be queued.
	 */
	private void queueCommand(final LifecycleCommand command) {
		// Checked again under commandLock because dispose may clear instance or the queue between
		// this check and taking the lock.
		if (instance == null || this.queue == null) {
			return;
		}
		synchronized (commandLock) {
			if (instance != null && this.queue != null) {
			instance.queue.addElement(command);
			// wake up the thread if waiting for the queue to be filled.
			commandLock.notifyAll();
			}
		}
	}

	/**
	 * This method sends a LifecycleEvent to all listeners of this subsystem.
	 * 
	 * @param newState
	 *            The new state of this subsystem.
	 * @param titleNumber
	 *            The new title number.
	 */
	static void stateChange(final int newState, final int titleNumber) {
		// The native side is told only while eventing is enabled; Java listeners are told whenever
		// a manager instance exists.
		if (BDJManager.eventingEnabled) {
			BDJManager.nativeLifecycleStateChange(newState, titleNumber);
		}
		final BDJManager bdjmInstance = BDJManager.instance;
		if (bdjmInstance != null) {
			final LifecycleEvent evt = new LifecycleEvent(newState, bdjmInstance);
			final ListenerManager lm = bdjmInstance.stateListenerManager;
			if (lm != null) {
				lm.dispatchEvent(evt);
			}
		}
	}

	/**
	 * Private constructor, for singleton.
	 */
	private BDJManager() {
		if (!initialized) {
			SystemConfig.initProperties();
		}
		queue = new Vector();
		ActionExecutionThread.createInstance();
	}

	/**
	 * Enable or disable the native distribution subsystem to receive callbacks from BDJ. Can be used to communicate
	 * with BD-ROM title and menu interactivity.
	 * 
	 * @param valueIn
	 *            When <CODE>true</CODE>, java will generate lifecycle commands. When <CODE>false</CODE>, java will
	 *            not generate lifecycle events.
	 */
	static void setJPIEventing(final boolean valueIn) {
		BDJManager.eventingEnabled = valueIn;
	}

	/**
	 * Initialize the BDJ subsystem, register listeners, start this thread.
	 */
	private void init() {
		SystemConfig.redirectSystemErr();
		appManager = new ApplicationManager();
		initialized = true;
		shouldContinue = true;

		// start thread
		commandThread = new Thread(this);
		commandThread.setName("BDJ-CMD");
		commandThread.start();

		// register interest for callback function from native side.
		nativeListenerManager = JPIListenerManagerFactory.getInstance().getListenerManager();
		nativeListenerManager.addListener(this);

		// listener for outside world.
		stateListenerManager = new PlainListenerManager(this);

		SystemResource.getInstance().init();
	}

	/**
	 * Add a listener for the lifecycle manager. Listener receives lifecycle commands from this manager.
	 * 
	 * @param l
	 *            The listener that gets notified from this thread, when processing BDJManager commands.
	 */
	void addStateChangedListener(final LifecycleListener l) {
		stateListenerManager.addListener(l);
	}

	/**
	 * Reverse operation of the above addStateChangedListener() method.
	 * 
	 * @param l
	 *            The listener that get notified from this thread, when processing BDJManager commands.
	 */
	void removeStateChangedListener(final LifecycleListener l) {
		stateListenerManager.removeListener(l);
	}

	/**
	 * Get the singleton object of this class.
	 * 
	 * @return BDJManager instance.
	 */
	public static synchronized BDJManager getInstance() {
		// Construction and init both run under the class lock, so only one command thread is ever
		// started per instance.
		if (instance == null) {
			instance = new BDJManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Communicate with the native distribution subsystem. This method is used to send notification from this thread to
     * native classes.
	 * 
	 * @param state
	 *            The state.
	 * @param titleNumber
	 *            The title number
	 */
	static native void nativeLifecycleStateChange(int state, int titleNumber);

	static native void nativeRequestTitleChange(int titleNumber, boolean immediate);

	static native void nativeRequestStopTitle(boolean removeBDJOrMountedJar);
	
	static void requestStopTitle(boolean removeBDJOrMountedJar) {
		nativeRequestStopTitle(removeBDJOrMountedJar);
	}
	
	/**
	 * Tells C++ code that a set of files can be cached
	 * 
	 * @param list an array of files to Cache
	 */
	static native int nCache(String[] list);

	static native boolean nIsCached(String pdirName);
	
	/**
	 * Lets the native distribution system know that BDJ manager is ready receiving commands.
	 */
	native void nativeBDJManagerInitialized();

	/**
	 * Lets the native distribution system know that the BDJ manager is destroyed.
	 */
	private static native void nativeBDJManagerDestroyed();

	/**
	 * The actual main method of this manager. This method is part of the runnable implementation.
	 */
	public synchronized void run() {
		// Holds this object's monitor for the whole life of the command thread.
		try {
			do {
				LifecycleCommand queueElement = null;
				synchronized (BDJManager.commandLock) {
					if (!queue.isEmpty()) {
						// Commands run in the order they were queued.
						queueElement = (LifecycleCommand) queue.remove(0);
					}
				}

				// A command dequeued after a stop request is discarded, not executed.
				if (queueElement != null && shouldContinue()) {
					// Executed outside commandLock, so jpiCommand can keep queueing while a
					// command runs.
					executeCommand(queueElement);
				}

				synchronized (BDJManager.commandLock) {
					if (queue.isEmpty()) {
						// only wait when we do not perform any action (so that all awaiting notify calls are done.)
						BDJManager.commandLock.wait(100);
					}
				}
			} while (shouldContinue());
		} catch (final InterruptedException ie) {
			Log.warning(ENTNAME, ie, "An error has occurred, see StackTrace.");
		}
	}

	/**
	 * Executes a single lifecycle command.
	 */
	private void executeCommand(final LifecycleCommand cmd) {
		// Command codes without a case here are ignored.
		final SystemResource systemRes = SystemResource.getInstance();

		int done = FAILURE_BDJO;
		switch (cmd.getCommand()) {
		// select a title
		case 2:

			// The disc is updated only once, on the first select after it was reset.
			if (systemRes.isDisc() == false) { // update disc not yet performed
				systemRes.updateDisc();
			}

			done = executeSelect(cmd.getTitleNumber(), false, false, cmd.getBdjo());

			switch (done) {
			case START_OK:
				break;
			case FAILURE_BDJO:
				// Only a BDJO failure reports state 0; NO_DISC_ID reaches the default branch,
				// which also reports state 0 after the assertion.
				stateChange(0, cmd.getTitleNumber());
				break;
			default:
				Assert.check(false, "Unrecoverable error");
				stateChange(0, cmd.getTitleNumber());
			}
			break;
		// stop the current title and select a new one
		case 3:

			Log.info(ENTNAME, "Executing garbage collect");
			System.gc();

			done = executeSelect(cmd.getTitleNumber(), cmd.isRestart(), true, cmd.getBdjo());

			switch (done) {
			case CHANGE_OK:
				break;
			case FAILURE_BDJO:
				Log.error(ENTNAME, "Invalid BDJO-file or titleNumber");
				Assert.check(false, "Invalid BDJO-file or titleNumber");
				break;
			default:
				Assert.check(false, "Unrecoverable error");
			}
			break;
		// disc change
		case 7:
			{
				// Cleared before the new disc is read; preloadTI fills it again for the new title.
				TIDatabase.getInstance().clear();
				done = executeDiscChange(cmd.getTitleNumber(), cmd.getBdjo());

				switch (done) {
				case CHANGE_OK:
					break;
				case FAILURE_BDJO:
					Log.error(ENTNAME, "Invalid BDJO-file or titleNumber");
					Assert.check(false, "Invalid BDJO-file or titleNumber");
					break;
				default:
					Assert.check(false, "Unrecoverable error");
				}
			}
			break;
		// stop the title and reset the disc
		case 1:
			appManager.stopTitle(true, ApplicationManager.BDJ_STOP, null);

			systemRes.dispose(SystemResource.TITLE_STOP);
			systemRes.resetDisc();
			break;
		// stop the title and report the disc as ejected
		case 6:
			{
				appManager.stopTitle(true, ApplicationManager.DISC_EJECT, null);
				DiscManagerImpl discManager = (DiscManagerImpl) DiscManager.getDiscManager();
				discManager.receiveEvent(new DiscEjectedEvent(discManager));
			}
			break;
		case 5:
			// dispose stops the command loop, so this is the last command the thread executes.
			dispose();
			nativeBDJManagerDestroyed();
			break;
		default:
			// do nothing for not-implemented commands
		}
	}

	/**
	 * Unlike executeSelect, this never checks for a pending stop request, so once the BDJO is read
	 * it always runs to the end and returns CHANGE_OK.
	 */
	private int executeDiscChange(final int titleNumber, final int bdjoId) {
		final int stoppedResult = CHANGE_OK;
		final int failedResult = FAILURE_BDJO;

		List dataList = null;
		DiscManagerImpl discManager;
		boolean sameDisc;
		try {
			// The field is replaced before the data list is read, so a parse failure leaves it
			// holding the control of the failed BDJO.
			bdjoControl = new BDJOControl(bdjoId);
			discManager = (DiscManagerImpl) DiscManager.getDiscManager();

			final String currentDiscID = discManager.getCurrentDiscId();
			if (currentDiscID == null) {
				return NO_DISC_ID;
			}
			// The new disc is recorded first: the applications' paths name the disc read last.
			sameDisc = SystemResource.getInstance().updateDisc();
			dataList = bdjoControl.getBDJAppDataList(discManager.getCurrentDiscId(), titleNumber);
		} catch (final IOException e) {
			Log.warning(ENTNAME, e, "IOException during execution Lifecycle command. Message:");
			return failedResult;
		} catch (final BDJOParseException e) {
			Log.warning(ENTNAME, e, "ParseException during execution command. Message:");
			return failedResult;
		}
		Log.info(ENTNAME, "Changing disc, new disc has " + dataList.size() + " applications");
		
		//clean JarInfoManager before closing jars
		JarInfoManager.flush();
		
		// pass interest keys and user operations to the native side
		setInterestKeys(bdjoControl.getKeys());
		// The BDJO mask flags are negated before being passed to the native side.
		setUserOperations(!bdjoControl.getMenuCallMask(), !bdjoControl.getTitleSearchMask());

		// retrieve some info from BDJO
		final String[] appCacheList = bdjoControl.getAppCacheList();

		// The registers are reset here only when no action is running; in the other branch they
		// are always reset.
		if (sameDisc) {
			appManager.stopTitle(true, ApplicationManager.DISC_CHANGE_CONT, dataList);
	
			SystemResource.getInstance().dispose(SystemResource.DISC_CHANGE);
	
			if (!ActionExecutionThread.isRunning()) {
				nativeResetRegisters();
			}
		} else {
			appManager.stopTitle(true, ApplicationManager.DISC_CHANGE_STOP, null);
	
			SystemResource.getInstance().dispose(SystemResource.DISC_CHANGE);
	
			// reset registers
			nativeResetRegisters();
		}

		// playlist selection data from BDJO
		final BDJPlayListData pld = bdjoControl.getBDJPlayListData();
		final ArrayList accessibleFiles = new ArrayList();
		final ArrayList accessibleDirs = new ArrayList();
		bdjoControl.getFilesAndDirectories(accessibleDirs, accessibleFiles);
		
		final ReadersWriter cacheWriterLock = CacheLock.getReaderWriter();
		// The write lock covers the native cache, the cache list and the new database together, so
		// readers never see one updated without the others.
		cacheWriterLock.writeLock();
		nCache(appCacheList);
		SystemResource.getInstance().setCacheList(appCacheList);

		final List data = appManager.createDatabase(dataList);
		cacheWriterLock.writeUnlock();

		// setup HAVi Device
		final Dimension dim = BDJDeviceConfig.getDimension(bdjoControl
			.getDefaultHAViConfigurationId());
		// The frame is sized to the default HAVi configuration before that configuration is set
		// up.
		final Frame frame = HSceneFrame.getInstance();
		frame.setSize(dim);
		frame.setVisible(true);
		BDJDeviceManager.setUpInitialConfiguration(bdjoControl
			.getDefaultHAViConfigurationId());
		HSceneFrame.setDefaultFont(bdjoControl
			.getDefaultFont());

		preloadTI(titleNumber, bdjoControl.getTableOfAccessiblePlayLists());
		
		// Mountable jars are published before startTitle so the started applications can use them.
		appManager.publishNewMountableJars(bdjoControl.getMountableJars(), dataList);
		// start the applications
		appManager.startTitle(true, titleNumber, pld
			.getAccessToAllFlag(), pld
			.getAutostartFirstPlayListFlag(), pld
			.getListOfPlayListFileName(), true, accessibleDirs, accessibleFiles, data);
		
		// The disc insertion is announced only after the new title's applications were started.
		discManager = (DiscManagerImpl) DiscManager.getDiscManager();
		discManager.receiveEvent(new DiscInsertedEvent(discManager));
		
		return stoppedResult;
	}

	/**
	 * Stop current title (if stopCurrent is true), prepare the new title and start its applications.
	 * 
	 * @param titleNumber
	 * @param bdjoId
	 *            BDJO file of the new title to execute by the ApplicationManager.
	 * @param stopCurrent
	 *            Flag to indicate if the current title should be stopped or not.
	 * @return flag indicating result, failed or successful.
	 */
	private int executeSelect(final int titleNumber, final boolean autostart,
			final boolean stopCurrent, final int bdjoId) {
		// notYetResult starts equal to the success code, so a select interrupted by a stop request
		// is reported as success and executeCommand sends no failure state.
		final int stoppedResult = stopCurrent ? CHANGE_OK : START_OK;
		final int failedResult = FAILURE_BDJO;

		int notYetResult = stopCurrent ? CHANGE_OK : START_OK;

		List dataList = null;
		try {
			bdjoControl = new BDJOControl(bdjoId);
			DiscManagerImpl discManager = (DiscManagerImpl) DiscManager.getDiscManager();
			final String currentDiscID = discManager.getCurrentDiscId();
			if (currentDiscID == null) {
				return NO_DISC_ID;
			}
			dataList = bdjoControl.getBDJAppDataList(discManager.getCurrentDiscId(), titleNumber);
		} catch (IOException e) {
			Log.warning(ENTNAME, e, "IOException during execution Lifecycle command. Message:");
			return failedResult;
		} catch (BDJOParseException e) {
			Log.warning(ENTNAME, e, "ParseException during execution command. Message:");
			return failedResult;
		}

		// check the pending stop title.
		if (isStopRequestPending("get appplication data list", stopCurrent)) {
			return notYetResult;
		}

		if (stopCurrent) {
			Log.debug(ENTNAME, "The current title will be stopped.");
			appManager.stopTitle(true, ApplicationManager.TITLE_CHANGE, dataList);

			SystemResource.getInstance().dispose(SystemResource.TITLE_CHANGE);

			// check for pending requests
			if (isStopRequestPending("stop title", stopCurrent)) {
				return notYetResult;
			}
		}

		final BDJPlayListData pld = bdjoControl.getBDJPlayListData(); // playlist selection data from BDJO
		final ArrayList accessibleFiles = new ArrayList();
		final ArrayList accessibleDirs = new ArrayList();
		bdjoControl.getFilesAndDirectories(accessibleDirs, accessibleFiles);

		// check for pending requests
		if (isStopRequestPending("get files and directories", stopCurrent)) {
			return notYetResult;
		}

		// pass interest keys and user operations to the native side
		setInterestKeys(bdjoControl.getKeys());
		setUserOperations(!bdjoControl.getMenuCallMask(), !bdjoControl.getTitleSearchMask());

		// retrieve some info from BDJO
		final String[] appCacheList = bdjoControl.getAppCacheList();

		// check for pending requests
		if (isStopRequestPending("get app chace list", stopCurrent)) {
			return notYetResult;
		}

		final ReadersWriter cacheWriterLock = CacheLock.getReaderWriter();
		cacheWriterLock.writeLock();
		// The native cache is refreshed only when the list changed, while the Java side cache list
		// is always replaced.
		if (SystemResource.getInstance().checkCacheChanged(appCacheList)) {
			nCache(appCacheList);
		} 
		SystemResource.getInstance().setCacheList(appCacheList);

		final List data = appManager.createDatabase(dataList); 
		cacheWriterLock.writeUnlock();

		// check for pending requests
		if (isStopRequestPending("create app data database", stopCurrent)) {
			return notYetResult;
		}

		// setup HAVi Device
		final Dimension dim = BDJDeviceConfig.getDimension(bdjoControl
			.getDefaultHAViConfigurationId());
		final Frame frame = HSceneFrame.getInstance();
		frame.setSize(dim);
		frame.setVisible(true);
		BDJDeviceManager.setUpInitialConfiguration(bdjoControl
			.getDefaultHAViConfigurationId());
		HSceneFrame.setDefaultFont(bdjoControl
			.getDefaultFont());

		// check for pending requests
		if (isStopRequestPending("havi configuration", stopCurrent)) {
			return notYetResult;
		}

		preloadTI(titleNumber, bdjoControl.getTableOfAccessiblePlayLists());

		// check for pending requests
		if (isStopRequestPending("get playlists", stopCurrent)) {
			return notYetResult;
		}
		
		appManager.publishNewMountableJars(bdjoControl.getMountableJars(), dataList);

		// check for pending requests
		if (isStopRequestPending("get mountable jars", stopCurrent)) {
			return notYetResult;
		}

		// start the applications
		appManager.startTitle(stopCurrent, titleNumber, pld
				.getAccessToAllFlag(), pld
				.getAutostartFirstPlayListFlag(), pld
				.getListOfPlayListFileName(), true, accessibleDirs, accessibleFiles, data);

		notYetResult = stoppedResult;

		// check for pending requests
		if (isStopRequestPending("start title", stopCurrent)) {
			return notYetResult;
		}

		return stoppedResult;
	}

	private void preloadTI(final int titleNumber, final TableOfAccessiblePlayLists playlists) {
		Log.info(ENTNAME, "Forcing preloading of title information");
		// Reloads the title information database for the new title.
		TIDatabase.getInstance().init();
		Log.info(ENTNAME, "Finished preloading of title information");
	}

	/**
	 * Returns the BDJOControl object of the most recently selected title.
	 * 
	 * @return BDJOControl object.
	 */
	BDJOControl getNewTitleBDJOControl() {
		return bdjoControl;
	}

	/**
	 * Passes the user operation masks to the native side.
	 */
	private void setUserOperations(final boolean userOperationsMenuCall, final boolean userOperationTitleSearch) {
		BDJManager.nativeSetUserOperations(userOperationsMenuCall, userOperationTitleSearch);
	}

	/**
	 * This method expects the interest key mask from the bdjoControl object (only called after setting new control
	 * object). The methods passes the interest keys to the native side.
	 */
	private void setInterestKeys(final List interestKeys) {
		// Every element must be an Integer; an empty list sends an empty array.
		final int count = interestKeys.size();
		final int[] keyMask = new int[interestKeys.size()];
		for (int i = 0; i < count; i++) {
			keyMask[i] = ((Integer) interestKeys.get(i)).intValue();
		}
		BDJManager.nativeSetInterestKeys(keyMask);
	}

	/**
	 * Request the lifecycle manager thread to stop.
	 */
	private void requestStop() {
		synchronized (BDJManager.commandLock) {
			// Set under commandLock with notifyAll so a waiting run loop wakes at once instead of
			// after its 100 ms timeout.
			shouldContinue = false;
			BDJManager.commandLock.notifyAll();
		}
	}

	/**
	 * When the lifecycle manager thread should stop, false returned.
	 * 
	 * @return <code>true</code> when native lifecycle commands should be processed by this thread, otherwise
	 *         <code>false</code>.
	 */
	private boolean shouldContinue() {
		return shouldContinue;
	}

	/**
	 * Called from the native code when a JPI command needs to be processed. The command is queued for the command
	 * thread.
	 */
	public void jpiCommand(final JPINativeEvent event) {
    	Log.debug(ENTNAME, "JPI event received. Command = " + event.getCommand() + ", titleNumber = " + event.getTitleNumber());
		queueCommand(new LifecycleCommand(event.getCommand(), 
				event.getTitleNumber(), 
				event.isRestart(), 
				event.getBdjo()));
	}

	/**
	 * Process the event and pass this on tot he subscribed listeners.
	 * 
	 * @param listener
	 *            The listener
	 * @param event
	 *            The event
	 */
	public void transmitEvent(final EventListener listener, final EventObject event) {
		LifecycleListener l = (LifecycleListener) listener;
		LifecycleEvent ev = (LifecycleEvent) event;
		l.stateChange(ev);
	}

	/**
	 * Tell what key codes are of interest to JAVA. This is copy of the BDJO.
	 * 
	 * @param interestKeys
	 *            an int array with the keycodes.
	 */
	private static native void nativeSetInterestKeys(int[] interestKeys);

	/**
	 * Define some default access user operation.
	 */
	private static native void nativeSetUserOperations(boolean userOperationsMenuCall, boolean userOperationTitleSearch);

	/**
	 * This methods communicates with the native side to see if the <code>terminateTitle()</code> is called.
	 * 
	 * @return true when termiateTitle is called.
	 */
	private static native boolean nativeIsStopRequestPending();

	/**
	 * reset the native side registers
	 */
	private static native void nativeResetRegisters();

	/**
	 * Check the native side if the <code>terminateTitle()</code> is called. When that is the case, this method will
	 * ask the ApplicationManager to change the lifecycle running state.
	 * 
	 * @param location
	 *            String indicated where the method is called (tip of debugging).
	 * @param stopCurrent
	 *            Boolean that indicates the current title is being stopped.
	 * @return Returns true when terminateTitle was called and the running state was changed, otherwise false will be
	 *         returned.
	 */
	private boolean isStopRequestPending(final String location, final boolean stopCurrent) {
		// A pending native stop request interrupts the select only if the application manager
		// accepts the state change.
		boolean stopped = nativeIsStopRequestPending();
		if (stopped) {
			if (stopCurrent) {
				// The state requested depends on whether a running title is being replaced or a
				// first title is started.
				stopped = appManager.setLifecycleRunningState(23);
			} else {
				stopped = appManager.setLifecycleRunningState(1);
			}
			if (stopped) {
				// Only after an accepted change is the state moved to 3 and true returned;
				// otherwise the select goes on.
				appManager.setLifecycleRunningState(3);
				Log.debug(ENTNAME, "Interrupted title change at: " + location);
			}
		}
		return stopped;
	}
}
