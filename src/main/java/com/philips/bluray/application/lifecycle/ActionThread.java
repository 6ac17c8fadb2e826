package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One per application. It executes that application's XletActions one at a time, in queue order,
 * on its own thread inside its own thread group, and reports queue and processing counts to
 * ActionExecutionThread.
 */
public class ActionThread implements Runnable
{
    
    /**
     * Every per-application thread group is created as a child of this one shared group.
     */
    private static final ThreadGroup parentThreadGroup = new ThreadGroup("ParentXletThreadGroup");
    
    private ThreadGroup threadGroup;
    private Thread thread;
    private List queue;
    
    private final String ENTNAME = this.getClass().getName();
    
    /** Used to terminate the method run used in method stop */
    private volatile boolean shouldContinue;
    
    /** boolean used to check if this actionThread has been initialized */
    private boolean initialized = false;
    
    /** boolean used to check if this queue has been cleared */
    private boolean queueCleared = false;
    
    /** lock used for semaphore */
    private final Object lock = new Object();
    
    /** Set by stop() when an action was executing at that time. */
    private boolean execInterrupted = false;

    /** Set while an action is executing; read by stop(). */
    private boolean execOnXlet = false;
    
    /** Actionthread assoiated to an application 
     * @param application The application
     */
    public ActionThread(Application application)
    {
        init(application);
    }

    /**
     * @param application The application
     */
    private void init(Application application)
    {   
        // Create a new threadgroup to do all of the xlet's actions
        threadGroup = new ThreadGroup(parentThreadGroup, "ActionThreadgroup " + application); 
        // Threads in this group cannot exceed priority MAX_PRIORITY - 5, which is 5 given
        // MAX_PRIORITY 10.
        threadGroup.setMaxPriority(Thread.MAX_PRIORITY - 5);
        // Create the Action thread with an empty queue; a thread started again after its run
        // ended also forgets the clearing and interruption of its last run
        queue = new ArrayList();
        queueCleared = false;
        execInterrupted = false;
        thread = new Thread(threadGroup, this, "ActionThread " + application);
        shouldContinue = true;
        thread.start();
        initialized = true;
    }
    
    /**
     * Get the Action thread
     * @return Thread object that belongs to this actionThread
     */
    Thread getThread()
    {
        return thread;
    }
    
    /**
     * Get the thread group 
     * @return the thread group from this actionthread
     */
    ThreadGroup getThreadGroup()
    {
        return threadGroup;
    }
    
    /**
     * This method is used to stop an application, clears up the actionqueue and terminate this actionThread 
     */
    void stop()
    {
        shouldContinue = false;
        synchronized (lock)
        {
            int remaining = queue.size();
            queue.clear();
            queueCleared = true;
            ActionExecutionThread.addQueueElements(-remaining);
            // If stop arrives while execute is running, the action is moved from processing to
            // interrupted. run then sees execInterrupted and decrements interruptedProcessing
            // instead of processing, so the action is counted down only once.
            if (execOnXlet)
            {
                // count the running action as interrupted
                execInterrupted = true;
                ActionExecutionThread.addInterruptedProcessing(1);
                ActionExecutionThread.addProcessing(-1);
            }
            lock.notifyAll();
        }
    }
    
    /**
     * This method is used to enqueue actions to the actionQueue
     * @param action The action that must be added to the queue
     * @param priority Indicates if the action has priority or not
     */
    void queueAction(XletAction action, boolean priority)
    {
        if (!initialized)
        {
            init(action.getApplication());
        }
        ApplicationManager.profile("adding action to queue :" + action);
        synchronized (lock)
        {
            // Add this action to the queue
            if (priority)
            {
                // A priority action goes to the head, so the latest priority action runs before
                // earlier ones.
                queue.add(0, action);
            }
            else
            {
                queue.add(action);
            }

            lock.notifyAll();
        }
        ActionExecutionThread.addQueueElements(1);
        ApplicationManager.profile("finished adding action to queue "+action);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        do
        {
            
            ApplicationManager.profile("evaluating queue");
            synchronized (lock)
            {
                // Waits only when the queue is empty. The queue is checked again in the next block
                // because stop may have cleared it meanwhile.
                if (queue.isEmpty())
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException ex)
                    {
                        Log.debug(ENTNAME, ex, "An error has occurred, see stackTrace.");
                    }
                }
            }
            ApplicationManager.profile("finished evaluating queue");
            
            
            ApplicationManager.profile("retrieving from queue");
            XletAction action = null;

            // Retrieve the first element from the queue
            synchronized (lock)
            {
                if (!queue.isEmpty())
                {
                    action = (XletAction) queue.remove(0);
                }
            }
            
            ApplicationManager.profile("finished retrieving from queue");

            if (action != null)
            {
                Log.debug(ENTNAME, "Action removed for " + action.getAppID() + ", action= " + action);
                ApplicationManager.profile("@@@@@@ executing action :" + action);

                // Execute the action
                ActionExecutionThread.addProcessing(1);
                ActionExecutionThread.addQueueElements(-1);
                boolean interrupted = false;
                int remaining = 0;
                
                synchronized (lock)
                {
                    execOnXlet = true;
                }
                
                action.execute();
                
                synchronized (lock)
                {
                    execOnXlet = false;
                    if (execInterrupted)
                    {
                        interrupted = true;
                    }
                }
                
                if (interrupted)
                {
                    ActionExecutionThread.addInterruptedProcessing(-1);
                }
                else
                {
                    ActionExecutionThread.addProcessing(-1);
                }
                
                ApplicationManager.profile("@@@@@@ finished executing action :" + action);

                synchronized (lock)
                {
                    int actionId = action.getAction();
                    // After action codes 5, 7, 8 or 9 complete, the pending actions of this
                    // application are discarded, unless the queue has already been cleared.
                    if (((actionId == XletAction.DESTROY_XLET) || (actionId == XletAction.SILENT_DESTROY_XLET) || (actionId == XletAction.REMOVE_XLET) || (actionId == XletAction.UNLOAD_XLET)) && !queueCleared)
                    {
                        // Remove all other actions in queue after these actions
                        remaining = queue.size();
                        queue.clear();
                        if (actionId == XletAction.REMOVE_XLET)
                        {
                            // After this action the queue is no longer cleared
                            queueCleared = true;
                        }
                    }

                }
                if (remaining != 0)
                {
                    ActionExecutionThread.addQueueElements(-remaining);
                }
            }
            ApplicationManager.profile("check running");
            // Runs after every pass, including wake-ups that found no action.
            ActionExecutionThread.checkRunning();
            ApplicationManager.profile("finished check running");
            
        }
        while (shouldContinue);
        Log.debug(ENTNAME, "Finished with application, thread is stopping");
        int remaining;
        // Discards anything still queued and drops the thread, group and queue references. The
        // counter is adjusted after the lock is released.
        synchronized (lock)
        {
            remaining = queue.size();
            queue.clear();
            queueCleared = true;
            thread = null;
            threadGroup = null;
            queue = null;
            initialized = false;
        }
        ActionExecutionThread.addQueueElements(-remaining);
        ThreadResource.destroyGroup();
    }
}
