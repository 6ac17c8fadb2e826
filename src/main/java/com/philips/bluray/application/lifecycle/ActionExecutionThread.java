/*
 * Schedules lifecycle actions for xlets and tracks whether the application system is idle. Callers
 * hand actions to queueAction, which counts them as pending and puts them on a command queue; a
 * single dispatcher thread, started in the private constructor, takes each command and passes it
 * to a per-application ActionThread, created on first use, which executes it. All counters are
 * static and guarded by lock: apps per state, actions waiting in ActionThread queues, actions
 * executing and commands not yet dispatched. checkState derives idleness from these counters and
 * wakes waitForIdle callers through idleLock; checkRunning can then ask for the title to stop.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppID;
import org.dvb.application.DVBJProxy;

public class ActionExecutionThread implements Runnable
{

    /**
     * Number of applications in each lifecycle state, indexed by the STATE_ constants rather than
     * by the DVBJProxy values; setCurrentState maps one onto the other.
     */
    private static int[] numApps = { 0, 0, 0, 0 }; 
    /**
     * Maps each Application to its own ActionThread. Read and changed only while holding lock.
     */
    private static Map actionThreads = new HashMap();
    private Thread controlThread = null;
    /**
     * Commands waiting for the dispatcher thread. The Vector's own monitor also guards shouldStop
     * and is what run waits on.
     */
    private final Vector commandQueue = new Vector();    

    private boolean shouldStop;
    
    private static ActionExecutionThread instance = null;

    /** An application is's currently in the loaded state */
    public final static int STATE_LOADED = 0;

    /** An application is's currently in the paused state */
    public final static int STATE_PAUSED = 1;

    /** An application is's currently in the started state */
    public final static int STATE_STARTED = 2;

    /** An application is's currently in the destroyed state */
    public final static int STATE_DESTROYED = 3;
    
    /**
     * Monitor used only to wake waitForIdle when the idle flag changes, so waiters do not need to
     * hold lock while they wait.
     */
    private final static Object idleLock = new Object();
    
    private final static Object lock = new Object();
    
    /**
     * pendingCommands counts commands queued here but not yet handed to an ActionThread.
     * queueElements counts actions waiting in ActionThread queues. processing counts actions
     * currently executing. The system is idle only when these three and every numApps slot are
     * zero. interruptedProcessing is logged but not part of the idle test.
     */
    private static int pendingCommands = 0;
    private static int queueElements = 0;
    private static int processing = 0;
    private static int interruptedProcessing = 0;
    
    /**
     * Starts as true because every counter starts at zero. Only checkState and dispose change it.
     */
    private static boolean isIdle = true; 
    
    private final static String ENTNAME = ActionExecutionThread.class.getName();
    

    /**
     * This class represents a XletAction Command
     *
     */
    public static class Command
    {
        /** Holds an action for a Command */
        XletAction action;
        
        /** True to put the action at the front of the xlet's action queue */
        boolean priority;
    }
    
    /**
     * When true, a system that becomes idle after an action leads checkRunning to ask for the
     * title to stop.
     */
    private static boolean informStop = false;
    
    static void setInformStop(boolean informStop)
    {
        ActionExecutionThread.informStop = informStop;
    }
    
    /**
     * Returns a copy taken under lock, so callers see one consistent snapshot and cannot change
     * the live counts.
     */
    static int[] getStates()
    {
        int[] res = new int[4];
        
        synchronized (lock)
        {
            res[STATE_LOADED] = numApps[STATE_LOADED];
            res[STATE_PAUSED] = numApps[STATE_PAUSED];
            res[STATE_DESTROYED] = numApps[STATE_DESTROYED];
            res[STATE_STARTED] = numApps[STATE_STARTED];
        }
        
        return res;
    }

    /**
     * Callers pass negative values to count actions down. Each change runs checkState, which may
     * wake idle waiters.
     */
    static void addQueueElements(int i)
    {
        synchronized (lock)
        {
            queueElements+= i;
            checkState();
        }
    }
    
    static void addProcessing(int i)
    {
        synchronized (lock)
        {
            processing+= i;
            checkState();
        }
    }
    /**
     * Actions counted here do not keep the system from being idle. Only the log line from
     * dumpState shows them.
     */
    static void addInterruptedProcessing(int i)
    {
        synchronized(lock)
        {
            interruptedProcessing += i;
            checkState();
        }
    }

    /**
     * Moves one application from the count of its old state to the count of its new one. For
     * example, PAUSED to STARTED decrements numApps[1] and increments numApps[2]. An old state
     * that matches no case only increments, which is how an application is counted for the first
     * time; a new state that matches none only decrements.
     */
    static void setCurrentState(int oldState, int newState)
    {
        synchronized (lock)
        {
            switch (oldState)
            {
                case DVBJProxy.STARTED:
                    numApps[STATE_STARTED]--;
                    break;
                case DVBJProxy.DESTROYED:
                    numApps[STATE_DESTROYED]--;
                    break;
                case DVBJProxy.PAUSED:
                    numApps[STATE_PAUSED]--;
                    break;
                case DVBJProxy.LOADED:
                    numApps[STATE_LOADED]--;
                    break;
                default:
                    break;
            }
            
            switch (newState)
            {
                case DVBJProxy.STARTED:
                    numApps[STATE_STARTED]++;
                    break;
                case DVBJProxy.DESTROYED:
                    numApps[STATE_DESTROYED]++;
                    break;
                case DVBJProxy.PAUSED:
                    numApps[STATE_PAUSED]++;
                    break;
                case DVBJProxy.LOADED:
                    numApps[STATE_LOADED]++;
                    break;
                default:
                    break;
            }
        }
        // Called after lock is released, but checkState takes lock again itself.
        checkState();
    }

    /**
     * Creates the execution thread in test mode if necessary.
     * Then add the action to the queue responsible for processing Xlet actions.
     * @param appMan AppsMan implementation
     * @param action XletAction
     * @param priority boolean, true for higher priority
     */
    static void queueAction(ApplicationManager appMan, XletAction action, boolean priority)
    {
        ActionExecutionThread actionThread = getInstance();
        if (actionThread == null)
        {
            // Outside test mode, a missing dispatcher means stop has already run, so the action is
            // dropped.
            if (SystemResource.getInstance().isTestMode())
            {
                try
                {
                    AccessController.doPrivileged(new PrivilegedExceptionAction()
                    {
                        public Object run() throws XletStateChangeException
                        {
                            ActionExecutionThread.createInstance();
                            return null;
                        }
                    });
                }
                catch (PrivilegedActionException e)
                {
                    Log.error(ENTNAME, e);
                }
                actionThread = getInstance();
            }
            if (actionThread == null)
            {
                // Log why the command isn't executed
                Log.warning(ENTNAME, "(Pending) xlet commands not queued since Actionthread already stopped");
                return;
            }
        }
        Command cmd = new Command();
        cmd.action = action;
        cmd.priority = priority;
        
        synchronized (lock)
        {
            // Start commands are dropped while starting xlets isn't allowed
            if ((action.getAction() == XletAction.START_XLET) && !appMan.canStartXlet())
            {
                Log.warning(ENTNAME, "Start xlet ignored since system doesn't allow starting");
                return;
            }
            // Counted before the command reaches the queue. Otherwise checkState could see every
            // counter at zero in the gap between accepting the command and the dispatcher handing
            // it to an ActionThread.
            pendingCommands++;
        }
        
        synchronized (actionThread.commandQueue)
        {
            // A dispatcher that has seen stop takes no more commands, so this one is not counted
            if (actionThread.shouldStop)
            {
                synchronized (lock)
                {
                    // Undoes the increment above so the command does not keep the system from
                    // becoming idle.
                    pendingCommands--;
                }
                return;
            }
            actionThread.commandQueue.add(cmd);
            // Wakes the dispatcher if it is blocked in commandQueue.wait().
            actionThread.commandQueue.notifyAll();
        }
    }

    /**
     * Retrieves the instance of the action execution Thread
     * @return ActionExecutionThread object
     */
    public static synchronized ActionExecutionThread getInstance()
    {
        return instance;
    }

    /**
     * Creates the instance of this class
     * This method can be called only once
     */
    public static synchronized void createInstance()
    {
        // A second call is only logged. The existing dispatcher and its queue stay in use.
        if (instance == null)
        {
            instance = new ActionExecutionThread();
        }
        else
        {
            Log.error(ENTNAME, "Request to create instance while already created");
        }
    }
    
    /**
     * Runs on the dispatcher thread. The ActionThread is created while lock is held, so two
     * commands for the same application cannot create two threads for it. Keys are matched by the
     * Application's equals and hashCode.
     */
    private static void queueActionOnXlet(XletAction action, boolean priority)
    {
        Application app = action.getApplication();
        
        synchronized (lock)
        {
            ActionThread actionThread = (ActionThread) actionThreads.get(app);
            if (actionThread == null)
            {
                actionThread = new ActionThread(app);
                actionThreads.put(app, actionThread);
                Log.debug(ENTNAME, "action thread size=" + actionThreads.size());
            }
            
            actionThread.queueAction(action, priority);   
            checkState();
        }
    }

    /**
     * This method stops all the Action Threads of xlets
     */
    static void dispose()
    {
        // Stops every ActionThread and forgets them. isIdle is set directly, without checkState,
        // so the counters are not checked and idleLock waiters are not notified here.
        synchronized (lock)
        {
            Iterator iter = actionThreads.values().iterator();

            while (iter.hasNext())
            {
                ActionThread ath = (ActionThread) iter.next();
                ath.stop();
            }
            actionThreads.clear();
            isIdle = true;
        }
    }

    /**
     * Stops the command thread and clears the instance
     */
    public static void stop()
    {
        // Dispatcher state is set under the queue monitor, the same monitor run tests and waits
        // on, so the wake-up cannot be missed. Clearing instance makes later queueAction calls see
        // no dispatcher.
        ActionExecutionThread actionThread = getInstance();
        synchronized (actionThread.commandQueue)
        {
            actionThread.shouldStop = true;
            actionThread.commandQueue.notifyAll();
        }
        instance = null;
    }
    
    static void checkRunning()
    {
        // The decision is checked a second time after a two-second delay. A short idle gap between
        // two actions therefore does not stop the title when new work arrives in the meantime.
        if (!isRunning() && informStop)
        {
            Thread timerThread = new Thread("Check finished")
            {
                public synchronized void run()
                {
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException ignore)
                    {
                    }
                    if (!isRunning() && informStop)
                    {
                        BDJManager.requestStopTitle(true);
                    }
                }
            };
            timerThread.start();
        }
    }

    /**
     * Returns true only when the apps database reports no pending applications. Threads waiting on
     * db.lock are woken in both cases.
     */
    static boolean isRemoved()
    {
        AppsDatabaseImpl db = AppsDatabaseImpl.getInstance();
        boolean isRemoved;

        synchronized (db.lock)
        {
            if (db.arePendingApplications())
            {
                db.lock.notifyAll();
                isRemoved = false;
            }
            else
            {
                db.lock.notifyAll();
                isRemoved = true;
            }
        }
        
        return isRemoved;
    }
    
    /**
     * Idle means every state count, queued action, executing action and pending command is zero.
     * Only a change of the flag triggers notifyAll, and the notification happens after lock is
     * released.
     */
    private static void checkState()
    {
        boolean changed = false;
        synchronized (lock)
        {
            dumpState();
            boolean nowIdle = (numApps[STATE_PAUSED] == 0) && (numApps[STATE_STARTED] == 0) && (numApps[STATE_DESTROYED] == 0) &&
                              (numApps[STATE_LOADED] == 0) && (queueElements == 0) && (processing == 0) && (pendingCommands == 0);
            if (nowIdle !=  isIdle)
            {
                isIdle = nowIdle;
                changed = true;
            }
        }
        if (changed)
        {
            synchronized (idleLock)
            {
                idleLock.notifyAll();
            }
        }
    }
    
    /**
     * Polls in steps of at most 500 ms until the system is idle or maxTime has passed. For
     * example, maxTime 1200 allows about three waits. An interrupt ends the wait early. The result
     * is true if the system is idle at return, whichever way the loop ended.
     */
    static boolean waitForIdle(long maxTime)
    {
        Log.debug(ENTNAME, "Waiting for system to become idle)");
        long end = System.currentTimeMillis() + maxTime;
        
        try
        {
            while (isRunning() && (System.currentTimeMillis() < end))
            {
                long timeLeft = end - System.currentTimeMillis();
                synchronized (idleLock)
                {
                    if (timeLeft > 0)
                    {
                        idleLock.wait(500);
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
        }
        
        return !isRunning();
    }
    
    /**
     * Recomputes idleness rather than trusting the cached flag. lock is reentrant, so the nested
     * lock in checkState is harmless.
     */
    static boolean isRunning()
    {
        synchronized (lock)
        {
            checkState();
            return !isIdle;
        }
    }
    
    private static void dumpState()
    {
        String state =  "State: loaded=" + numApps[STATE_LOADED] + 
                        ", paused=" + numApps[STATE_PAUSED] + 
                        "" + "started=" + numApps[STATE_STARTED] + 
                        ", destroyed=" + numApps[STATE_DESTROYED] + 
                        ", queue=" + queueElements + 
                        ", processing=" + processing + 
                        ", commands=" + pendingCommands + 
                        ", interruptedProcessing=" + interruptedProcessing;
        
        Log.debug(ENTNAME, state);
    }
    
    /**
     * Returns null when the application has no ActionThread, for example before its first action
     * is queued or after destroy.
     */
    static ThreadGroup getThreadGroup(Application application)
    {
        synchronized (lock)
        {
            ActionThread actionThread = (ActionThread) actionThreads.get(application);
            if (actionThread != null)
            {
                return actionThread.getThreadGroup();
            }
        }
        
        return null;
    }

    static ActionThread getActionThread(Application application)
    {
        synchronized (lock)
        {
            return (ActionThread) actionThreads.get(application);
        }
    }

    /**
     * Searches by comparing each key's AppID, so the cost grows with the number of applications
     * that have an ActionThread. Returns the first match.
     */
    public static ThreadGroup getThreadGroup(AppID appID)
    {
        synchronized (lock)
        {
            // Find corresponding application
            Iterator iter = actionThreads.keySet().iterator();
            while (iter.hasNext())
            {
                Application app = (Application) iter.next();
                if (app.getAppID().equals(appID))
                {
                    return ((ActionThread) actionThreads.get(app)).getThreadGroup();
                }
            }
        }
        
        return null;
    }
    
    /**
     * Constructor
     */
    private ActionExecutionThread()
    {
        super();    // Runnable
        // The thread starts running before the constructor ends. shouldStop already holds its
        // default of false, so run sees false either way.
        controlThread = new Thread(this, "CMDXACT");
        controlThread.start();
        shouldStop = false;
        Log.info(ENTNAME, "Creating Action Execution Thread");
    }

    /**
     * Forwards queued commands to the action threads of the applications until stopped
     */
    public void run()
    {
        try
        {
            // Each wake-up takes at most one command. After a command is dispatched,
            // pendingCommands drops only once queueActionOnXlet has counted the action in the
            // ActionThread queue, so the system never looks idle in between.
            do
            {
                Command command = null;
                
                synchronized (commandQueue)
                {
                    // After a wake-up with no command, the loop tests shouldStop before waiting
                    // again. Commands still queued when stop is seen are never dispatched; they
                    // are discarded and uncounted below.
                    if (!commandQueue.isEmpty())
                    {
                        command = (Command) commandQueue.remove(0);
                    }
                    else
                    {
                        commandQueue.wait();
                    }
                }
                
                if (command != null)
                {
                    queueActionOnXlet(command.action, command.priority);
                    synchronized (lock)
                    {
                        pendingCommands--;
                    }
                }
            }
            while (!shouldStop);
        }
        catch (InterruptedException ignore)
        {
        }
        // Commands left when stop is seen are discarded and taken off pendingCommands, so idleness
        // can still be reached.
        int remaining;
        synchronized (commandQueue)
        {
            remaining = commandQueue.size();
            commandQueue.clear();
        }
        synchronized (lock)
        {
            pendingCommands -= remaining;
        }
        Log.info(ENTNAME, "Stopping Action Execution Thread");
    }

    /**
     * Stops the action thread belonging to the application and removes it
     * from the list of actionThreads
     */
    static void destroy(Application application)
    {
        // Stops the thread and removes it in one locked step. A later action for the same
        // application creates a fresh ActionThread in queueActionOnXlet.
        synchronized (lock)
        {
            ActionThread at = (ActionThread) actionThreads.get(application);
            if (at != null)
            {
                at.stop();
                actionThreads.remove(application);
                Log.debug(ENTNAME, "action thread size=" + actionThreads.size());
            }
        }
    }
}
