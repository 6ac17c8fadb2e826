/*
 * Implements the JMF Controller state machine (Unrealized, Realizing, Realized, Prefetching,
 * Prefetched, Started) on top of a clock, and leaves the media-specific work to abstract do*
 * hooks. Public API calls take APILOCK and then INTERNALLOCK, check the current state, and then
 * either act at once or queue realize, prefetch and start jobs on a JobQueue. Subclasses report
 * outcomes through the on*Success and on*Failed callbacks, which set state and target state and
 * post the matching ControllerEvent. Starts and stop-at-time are scheduled on two Timers against
 * time-base time. Hardware-side changes come in through the controller*External methods. Controls
 * are created by reflection on demand and cached per implementation class.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.GenericControl;
import com.philips.bluray.media.controls.SupportedControls;
import com.philips.bluray.media.util.MediaProperties;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaTimeSetEvent;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.TransitionEvent;

import org.davic.media.MediaPresentedEvent;
import org.davic.media.MediaTimePositionChangedEvent;

/**
 * Only onStopSuccess and onDeallocateSuccess are called from within this class, so Realized,
 * Prefetched and Started are reached only when a subclass invokes onRealizeSuccess,
 * onPrefetchSuccess or onStartSuccess after its do* hook. The Controller state constants are
 * ordered from Unrealized up to Started, and checks such as state < Prefetched rely on that order.
 */
public abstract class GenericController extends GenericClock implements Clock, Controller, ListenerAdapter {
    /**
     * Uses the runtime class name, so log lines name the concrete subclass rather than this
     * abstract class.
     */
    private final String ENTNAME = getClass().getName();
    /**
     * Written only through setState. It is volatile so that controllerClose can test it inside its
     * STATELOCK wait loop without taking INTERNALLOCK.
     */
    private volatile int state = Unrealized;
    /**
     * Records where the controller is heading, which can be ahead of state. For example, syncStart
     * returns at once when a start is already pending, and startNow uses it to skip steps that are
     * already queued.
     */
    private volatile int targetState = Unrealized;
    /**
     * postEvent dispatches each event to the internal manager first and to this application
     * manager second. Both managers were given this object as their adapter, and transmitEvent
     * delivers each event through that adapter.
     */
    private ListenerManager listenerManager = new CleanListenerManager(this);
    private ListenerManager internalListenerManager = new PlainListenerManager(this);

    /** Map containing the Control objects and their names */
    private Map controls = new HashMap();

    /** Map containing the cached Control objects and their implementation class name */
    private Map controlObjects = new HashMap();

    /** Lock used to protect the controls and contolObject maps */
    private final Object CONTROLLOCK = new Object();

    /**
     * stopTimer runs stopAtTime at the time-base time mapped from the stop time. startTimer runs
     * doStart at the requested start time. closeController destroys both timers and sets them to
     * null.
     */
    private Timer stopTimer = new Timer();
    private Timer startTimer = new Timer();

    /**
     * Holds the realize, prefetch, start and reset jobs. controllerStop and controllerDeallocate
     * drop pending jobs with cancelJobsAndWait, and close destroys the queue.
     */
    private JobQueue queue = new JobQueue();
    /**
     * Used only for wait and notify: setState notifies on every change, and controllerClose waits
     * on it for a pending start.
     */
    protected final Object STATELOCK = new Object();
    /**
     * Read as milliseconds by controllerClose, where it bounds how long close waits for a pending
     * start to reach Started.
     */
    protected static final long PLAY_TIMEOUT = MediaProperties.getIntProperty("pce_PLAY_TIMEOUT");
    /**
     * Set once by controllerClose. It makes a second close a no-op and makes deallocate return
     * without doing anything after close.
     */
    private volatile boolean closed = false;

    /**
     * When true, needs to reset the media time to 0 before starting (again). Set from
     * endOfMediaReached() and cleared from setMediaTime().
     */
    protected boolean resetMediaTimeBeforeStart = false;

    /**
     * The previous state passed is read when the callback executes, after the stop has been
     * handled, rather than before the stop.
     */
    protected final Callback postStopEventRunnable = new Callback() {

        public void execute() {
            postStopEvent(getState());
        }
    };

    /**
     * Queued by controllerReset. It calls doStop directly, so it skips controllerStop's state
     * check and its cancelling of the queue and timers. A failure is only logged.
     */
    protected final Job controllerResetRunnable = new Job() {

        public void run() {
            try {
                doStop(postStopEventRunnable);
            } catch (PlayerActionException e) {
                Log.warning(ENTNAME, "controllerReset failed: " + e.getMessage());
            }
        }
    };

    /**
     * Seeks to zero through the hook directly. It therefore neither clears
     * resetMediaTimeBeforeStart nor posts a MediaTimeSetEvent, unlike controllerSetMediaTime
     * followed by the event.
     */
    protected final Job controllerResetMediaTimeRunnable = new Job() {

        public void run() {
            try {
                doSetMediaTime(new Time(0));
            } catch (PlayerActionException e) {
                Log.error(ENTNAME, "doSetMediaTime failed: " + e.getMessage());
            }
        }
    };

    // API Methods

    protected GenericController() {
    }

    /**
     * The stop time is stored and StopTimeChangeEvent is posted in every realized state. The timer
     * is armed here only when the controller is already Started, because onStartSuccess arms it at
     * start from the stored value.
     */
    public void setStopTime(Time stopTime) {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();
                if (state == Unrealized || state == Realizing) {
                    throw new NotRealizedError("not allowed to call setStopTime when Controller is not Realized");
                }
                setStopTimeInternal(stopTime);
                postStopTimeChangeEvent();
                if (state == Started) {
                    try {
                        // Converts the media-time stop point into time-base time. That conversion
                        // needs a running clock, which the Started check guarantees.
                        Time st = mapToTimeBaseInternal(stopTime);
                        stopTimer.setJob(new Job() {

                            public void run() {
                                stopAtTime();
                            }
                        }, st);
                    } catch (ClockStoppedException e) {
                        // Can't get here since we know that we're Started
                    }
                }
            }
        }
    }

    /**
     * Takes no lock. The state read is only used to refuse the call before the controller is
     * realized.
     */
    public TimeBase getTimeBase() {
        int state = getState();
        if (state == Unrealized || state == Realizing) {
            throw new NotRealizedError("not allowed to call getTimeBase when Controller is not Realized");
        }
        return super.getTimeBase();
    }

    /**
     * Allowed in Realized, Prefetching and Prefetched. RateChangeEvent is posted only when the
     * rate returned differs from the rate before the call. A failed hook returns the current rate,
     * so it posts nothing.
     */
    public float setRate(float rate) {
        float retval;
        synchronized (APILOCK) {
            int state = getState();
            if (state == Unrealized || state == Realizing) {
                throw new NotRealizedError("not allowed to call setRate when Controller is not Realized");
            }
            if (state == Started) {
                throw new ClockStartedError("not allowed to call setRate when Controller is Started");
            }
            float oldRate = getRate();
            retval = controllerSetRate(rate);
            if (retval != oldRate) {
                postRateChangeEvent();
            }
            // Logs the requested rate, which can differ from the retval the hook actually applied.
            Log.info(ENTNAME, "Current rate : " + rate);
        }
        return retval;

    }

    /**
     * An IncompatibleTimeBaseException from setTimeBaseInternal propagates to the caller
     * unchanged.
     */
    public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();
                if (state == Unrealized || state == Realizing) {
                    throw new NotRealizedError("not allowed to call setTimeBase when Controller is not Realized");
                }
                setTimeBaseInternal(master);
            }
        }
    }

    /**
     * Read under INTERNALLOCK so that callers never observe the middle of a transition, which
     * always changes state and posts its event while holding that lock.
     */
    public int getState() {
        synchronized (INTERNALLOCK) {
            return state;
        }
    }

    public int getTargetState() {
        synchronized (INTERNALLOCK) {
            return targetState;
        }
    }

    /**
     * The lookup runs name cache, then supported-controls map (name to class name), then object
     * cache by class name, then reflective creation. Two names backed by the same class share one
     * instance. The method returns null for an unsupported name or a failed creation. A failure is
     * not cached, so the next call tries again.
     */
    public Control getControl(String name) {
        synchronized (CONTROLLOCK) {
            // first find out if we have a cached instance of the Control
            Control ctrl = (Control) controls.get(name);
            if (ctrl != null)
                return ctrl;

            Map supportedControls = getSupportedControls();
            if (supportedControls == null) {
                return null;
            }
            // Get the classname for this controltype
            String className = (String) supportedControls.get(name);
            if (className == null) {
                return null;
            }

            // If there is a cached controlobject then use it
            ctrl = (Control) controlObjects.get(className);
            // The object exists because getControls or another name created it, so only the name
            // mapping is added.
            if (ctrl != null) {
                controls.put(name, ctrl);
            } else {
                ctrl = createControl(className);
                if (ctrl != null) {
                    controlObjects.put(className, ctrl);
                    controls.put(name, ctrl);
                }
            }
            return ctrl;
        }
    }

    /**
     * Creates every supported control that is still missing. It returns one entry per
     * implementation class, not per interface name. Controls created here go only into
     * controlObjects, and getControl later maps names to them.
     */
    public Control[] getControls() {
        synchronized (CONTROLLOCK) {
            // first make sure all the supported controls are loaded
            Collection c = getSupportedControls().values();

            // A set removes class names that several interface names share, so each class is
            // instantiated at most once here.
            Set loadedControlNames = new HashSet();
            loadedControlNames.addAll(c);

            for (Iterator iter = loadedControlNames.iterator(); iter.hasNext();) {
                String ctrlName = (String) iter.next();
                if (controlObjects.get(ctrlName) == null) {
                    // this control was not yet loaded
                    Control ctrl = createControl(ctrlName);
                    if (ctrl != null) {
                        controlObjects.put(ctrlName, ctrl);
                    }
                }
            }

            // loading complete! take actual values
            return (Control[]) controlObjects.values().toArray(new Control[controlObjects.values().size()]);
        }
    }

    /**
     * Once the controller is realized, the result is LATENCY_UNKNOWN in every state.
     */
    public Time getStartLatency() {
        synchronized (APILOCK) {
            int state = getState();
            if (state == Unrealized || state == Realizing) {
                throw new NotRealizedError("not allowed to call getStartLatency when Controller is not Realized");
            }
            return LATENCY_UNKNOWN;
        }
    }

    /**
     * Does not depend on state and returns DURATION_UNKNOWN unless a subclass overrides it.
     */
    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    public void addControllerListener(ControllerListener listener) {
        listenerManager.addListener(listener);
    }

    public void removeControllerListener(ControllerListener listener) {
        listenerManager.removeListener(listener);
    }

    /**
     * All the work is done in controllerClose while APILOCK is held, so no other API call runs
     * during teardown.
     */
    public void close() {
        synchronized (APILOCK) {
            controllerClose();
        }
    }

    /**
     * The closed test is made before taking APILOCK. Started is refused, and every other state
     * goes to controllerDeallocate with events enabled.
     */
    public void deallocate() {
        // Do nothing if controller is closed
        if (closed) {
            return;
        }
        synchronized (APILOCK) {
            int state = getState();
            if (state == Started) {
                throw new ClockStartedError("not allowed to call deallocate on a started Player");
            }
            controllerDeallocate(true);
        }
    }

    /**
     * Allowed in Realized, Prefetching and Prefetched. MediaTimeSetEvent is posted even when the
     * hook fails, and it then carries the unchanged internal media time.
     */
    public void setMediaTime(Time time) {
        synchronized (APILOCK) {
            int state = getState();
            if (state == Unrealized || state == Realizing) {
                throw new NotRealizedError("not allowed to call setMediaTime when Controller is not Realized");
            }
            if (state == Started) {
                throw new ClockStartedError("not allowed to call setMediaTime when Controller is Started");
            }
            doLog("setMediaTime(): before controllerSetMediaTime");
            controllerSetMediaTime(time);
            doLog("setMediaTime(): before postMediaTimeSetEvent");
            postMediaTimeSetEvent();
            doLog("setMediaTime(): after postMediaTimeSetEvent");
        }
    }

    /**
     * Unlike setMediaTime, this is allowed while Started. It posts the DAVIC position event with
     * the same state as previous and current. It returns the time the hook reported, or the
     * current media time if the hook failed.
     */
    public Time setMediaTimePosition(Time presentationTime) {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();
                if (state == Unrealized || state == Realizing) {
                    throw new NotRealizedError("not allowed to call setMediaTime when Controller is not Realized");
                }
                presentationTime = controllerSetMediaTime(presentationTime);
                postMediaTimePositionChangedEvent(state);
                return presentationTime;
            }
        }
    }

    /**
     * When stop is called in Prefetched, onStopSuccess runs this callback after setting
     * Prefetched, so the StopByRequestEvent reports Prefetched as both previous and current state.
     */
    public void stop() {
        Log.debug(ENTNAME, "stop(): stopping controller");
        synchronized (APILOCK) {
            controllerStop(new Callback() {

                public void execute() {
                    postStopByRequestEvent(getState());
                }
            });
        }
    }

    /**
     * Requires exactly Prefetched, because lower states raise NotPrefetchedError and Started
     * raises ClockStartedError. A second call while a start is pending returns without any effect.
     */
    public void syncStart(Time tbTime) {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();
                if (state < Prefetched) {
                    throw new NotPrefetchedError("trying to syncStart before Controller is Prefetched");
                }
                if (state == Started) {
                    throw new ClockStartedError();
                }
                int tgt = getTargetState();
                if (tgt == Started) {
                    // We are running
                    return;
                }
                setTargetState(Started);

                Time tbt = tbTime;
                // start immediately if time is too early
                if (tbt.getNanoseconds() < getTimeBase().getNanoseconds()) {
                    tbt = getTimeBase().getTime();
                }

                controllerStart(tbt);
            }

            // The wait runs after INTERNALLOCK is released, because onStartSuccess and
            // onStartFailed need that lock. APILOCK stays held, so syncStart returns only after
            // the scheduled start job has finished.
            startTimer.waitTillDone();
        }
    }

    /**
     * Already Prefetched or Started only re-posts PrefetchCompleteEvent. Unlike realize, this does
     * not consult the target state, so a repeated call queues another pair of jobs. Those extra
     * jobs return early from the exact-state checks in controllerRealize and controllerPrefetch.
     */
    public void prefetch() {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();
                if (state >= Prefetched) {
                    postPrefetchCompleteEvent(getState());
                    return;
                }

                state = getState();
                if (state < Realized) {
                    // Also queued when the state is Realizing; that extra job finds state not
                    // Unrealized and returns.
                    queue.addJob(new RealizeJob());
                }
                if (state < Prefetched) {
                    setTargetState(Prefetched);
                    queue.addJob(new PrefetchJob());
                }
            }
        }
    }

    /**
     * Already Realized or beyond only re-posts RealizeCompleteEvent. The target-state check makes
     * repeated calls queue only one RealizeJob.
     */
    public void realize() {
        synchronized (APILOCK) {
            synchronized (INTERNALLOCK) {
                int state = getState();
                if (state >= Realized) {
                    postRealizeCompleteEvent(getState());
                    return;
                }
                int tgt = getTargetState();
                if (tgt < Realized) {
                    setTargetState(Realized);
                    queue.addJob(new RealizeJob());
                }
            }
        }
    }

    /**
     * Internal listeners receive every event before application listeners, including
     * ControllerClosedEvent, and they are removed at the end of close.
     */
    public void addInternalControllerListener(ControllerListener c) {
        internalListenerManager.addListener(c);
    }

    public void removeInternalControllerListener(ControllerListener c) {
        internalListenerManager.removeListener(c);
    }

    // Internal methods

    private int setState(int state) {
        // Callers hold INTERNALLOCK. notifyAll wakes controllerClose's wait on every change, and
        // that loop rechecks its own condition, so a change to some other state only leads to
        // another wait.
        int oldState = this.state;
        this.state = state;
        Log.info(ENTNAME, "State set for " + toString() + " to " + getControllerStateName(this.state) + ":" + this.state);
        synchronized (STATELOCK) {
            STATELOCK.notifyAll();
        }
        return oldState;
    }

    private int setTargetState(int state) {
        // Only records the goal. Reaching it depends on the jobs and callbacks that follow.
        int t = targetState;
        targetState = state;
        return t;
    }

    private void stopAtTime() {
        // Started is passed as the previous state because this is only scheduled while Started. By
        // the time the callback runs, the current state has become Prefetched.
        controllerStop(new Callback() {

            public void execute() {
                postStopAtTimeEvent(Started);
            }
        });
    }

    /**
     * This method is called internally for restarting the media time immediately. Changes to 'rate'
     * will be applied on the fly. Does not affect the target/actual states of the Controller.
     */
    protected float setRateWhileStarted(float rate) {
        // Unlike setRate, this takes no APILOCK and accepts the Started state. It passes
        // restartClock true, so onSetRateSuccess restarts the clock at the new rate.
        int state = getState();
        if (state == Unrealized || state == Realizing) {
            throw new NotRealizedError("not allowed to call setRate when Controller is not Realized");
        }
        float oldRate = getRate();
        float retval = controllerSetRateWhileStarted(rate);
        if (retval != oldRate) {
            postRateChangeEvent();
        }
        Log.info(ENTNAME, "Current rate for started controller : " + rate);
        return retval;
    }

    // Actions and callbacks

    // Realize

    private void controllerRealize() {
        // Runs from RealizeJob. Only an Unrealized controller moves to Realizing, so duplicate
        // jobs are harmless. doRealize is called after the lock is released, so the
        // implementation's onRealize callbacks can take INTERNALLOCK.
        synchronized (INTERNALLOCK) {
            if (getState() != Unrealized) {
                Log.debug(ENTNAME, "controllerRealize called in state " + getState());
                return;
            }
            setState(Realizing);
            postTransitionEvent(Unrealized);
        }
        try {
            doRealize();
        } catch (PlayerActionException e) {
            // No events should be posted here since
            // handled by onRealizeFailed.
        }
    }

    /**
     * Posts RealizeCompleteEvent with Realizing as the previous state.
     */
    protected void onRealizeSuccess() {
        synchronized (INTERNALLOCK) {
            setState(Realized);
            postRealizeCompleteEvent(Realizing);
        }
    }

    /**
     * Resets both state and target to Unrealized, so a later realize() queues a fresh job, and
     * posts a TransitionEvent from Realizing.
     */
    protected void onRealizeFailed() {
        synchronized (INTERNALLOCK) {
            setState(Unrealized);
            setTargetState(Unrealized);
            postTransitionEvent(Realizing);
        }
    }

    // Prefetch

    protected void controllerPrefetch(boolean doWait) {
        // doWait decides whether the TransitionEvent and PrefetchCompleteEvent are posted, and
        // PrefetchJob passes true. doPrePrefetch runs while the lock is held; if it fails, the
        // state rolls back to Realized without calling doPrefetch.
        synchronized (INTERNALLOCK) {
            if (getState() != Realized) {
                Log.debug(ENTNAME, "controllerPrefetch called in state " + getState());
                return;
            }
            setState(Prefetching);
            if (doWait) {
                postTransitionEvent(Realized);
            }
            try {
                doPrePrefetch();
            } catch (PlayerActionException e) {
                setState(Realized);
                setTargetState(Realized);
                if (doWait) {
                    postTransitionEvent(Prefetching);
                }
                return;
            }
        }
        try {
            // Called outside INTERNALLOCK so that the implementation can call onPrefetchSuccess or
            // onPrefetchFailed, which take that lock.
            doPrefetch(doWait);
        } catch (PlayerActionException e) {
            // No events should be posted here since handled by onPrefetchFailed.
        }
    }

    protected void onPrefetchSuccess(boolean doWait) {
        synchronized (INTERNALLOCK) {
            setState(Prefetched);
            if (doWait) {
                postPrefetchCompleteEvent(Prefetching);
            }
        }
    }

    /**
     * Rolls the state back to Realized with a Realized target, so a later prefetch() queues the
     * job again.
     */
    protected void onPrefetchFailed(boolean doWait) {
        synchronized (INTERNALLOCK) {
            setState(Realized);
            setTargetState(Realized);
            if (doWait) {
                postTransitionEvent(Prefetching);
            }
        }
    }

    // Start

    private void controllerStart(final Time tbStartTime) {
        // Only a Prefetched controller is scheduled. The state stays Prefetched until
        // onStartSuccess, and the time-base start time recorded here is the one onStartSuccess
        // starts the clock with.
        synchronized (INTERNALLOCK) {
            if (getState() != Prefetched) {
                Log.debug(ENTNAME, "controllerStart called in state " + getState());
                return;
            }
            setTimeBaseStartTime(tbStartTime);
            startTimer.setJob(new Job() {

                public void run() {
                    try {
                        doStart();
                    } catch (PlayerActionException e) {
                        // No events should be posted here since
                        // handled by onStartFailed.
                    }
                }
            }, tbStartTime);
        }
    }

    /**
     * Starts the clock at the recorded time-base time, posts StartEvent and then
     * MediaPresentedEvent, and arms the stop timer when a stop time has been set. RESET means that
     * no stop time is set.
     */
    protected void onStartSuccess() {
        synchronized (INTERNALLOCK) {
            setState(Started);
            syncStartInternal(getTimeBaseStartTime());
            postStartEvent(Prefetched, getMediaStartTime(), getTimeBaseStartTime());
            postMediaPresentedEvent();
            if (getStopTime() != RESET) {
                Log.debug(ENTNAME, "starting the stoptime timer");

                try {
                    Time st = mapToTimeBaseInternal(getStopTime());
                    stopTimer.setJob(new Job() {

                        public void run() {
                            stopAtTime();
                        }
                    }, st);
                } catch (ClockStoppedException e) {
                    // Can't get here since we know that we're Started
                }
            }
        }
    }

    /**
     * Rolls back to Prefetched and posts a TransitionEvent from Started. The super call reaches
     * the clock's stopInternal directly and skips any subclass override.
     */
    protected void onStartFailed() {
        synchronized (INTERNALLOCK) {
            setState(Prefetched);
            setTargetState(Prefetched);
            super.stopInternal();
            postTransitionEvent(Started);
        }
    }

    // Stop

    /**
     * controllerStop sets the state for the controller which is used when the application does a
     * stop.
     */
    protected void controllerStop(Callback callback) {
        // Prefetched is handled synchronously through onStopSuccess, which runs the callback.
        // Every state other than Started then returns, so in lower states the callback never runs.
        int state = getState();
        if (state == Prefetched) {
            onStopSuccess(callback);
        }
        if (state != Started) {
            return; // at this point we don't care
        }

        // If there is a controller queue delete all the jobs
        queue.cancelJobsAndWait();

        // A start that is still pending is cancelled and treated as a failed start
        if (startTimer.cancelJobAndWait()) {
            // A true result means a start was still scheduled and never ran, so the controller
            // goes back to Prefetched before doStop is called anyway.
            onStartFailed();
        }
        // Cancelled so that stopAtTime cannot fire after this stop and post a second stop event.
        stopTimer.cancelJob();

        Log.debug(ENTNAME, "controllerStop, state: " + getState());

        try {
            doStop(callback);
        } catch (PlayerActionException e) {
            Log.warning(ENTNAME, "controllerStop failed: " + e.getMessage());
        }

    }

    /**
     * The clock and both states are updated under the lock. The callback runs after the lock is
     * released, so listeners are not called while INTERNALLOCK is held. A null callback, as from
     * close, posts nothing.
     */
    protected void onStopSuccess(Callback callback) {
        synchronized (INTERNALLOCK) {
            stopInternal();
            setState(Prefetched);
            setTargetState(Prefetched);
            Log.debug(ENTNAME, "controllerStop end, state: " + getState());
        }
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Only logs, and the state is left unchanged.
     */
    protected void onStopFailed() {
        Log.error(ENTNAME, "onStopFailed(): Stop failed");
    }

    // Deallocate

    protected void controllerDeallocate(boolean sendEvent) {
        // If there is a controller queue delete all the jobs
        queue.cancelJobsAndWait();
        // Pending jobs are dropped first so that a queued realize or prefetch cannot run after
        // deallocation. Only Prefetched needs the hook. Every other state goes straight to
        // onDeallocateSuccess.
        synchronized (INTERNALLOCK) {
            if (getState() == Prefetched) {
                // stop
            } else {
                // Nothing to do, just post events
                onDeallocateSuccess(sendEvent);
                return;
            }
        }
        // Completion is reported by the implementation through onDeallocateSuccess or
        // onDeallocateFailed.
        try {
            // stop is taken care of in the implementation class
            doDeallocate();
        } catch (PlayerActionException e) {
            // No events should be posted here since
            // handled by onDeallocateFailed.
        }
    }

    /**
     * doPostDeallocate runs in every case. The previous state is captured before the change.
     * Unrealized or Realizing becomes Unrealized, and anything higher becomes Realized. For
     * example, from Prefetched the event reports Prefetched to Realized.
     */
    protected void onDeallocateSuccess(boolean sendEvent) {
        synchronized (INTERNALLOCK) {
            doPostDeallocate();
            int state = getState();
            if (state <= Realizing) {
                setState(Unrealized);
                setTargetState(Unrealized);
            } else {
                setState(Realized);
                setTargetState(Realized);
            }
            if (sendEvent) {
                postDeallocateEvent(state);
            }
        }
    }

    protected void onDeallocateFailed() {
        // No events should be posted here since
        // if doDeallocate fails it means we are still prefetched
    }

    // setMediaTime etc

    private Time controllerSetMediaTime(Time time) {
        // The flag is cleared even if the hook then fails, so a failed explicit seek still cancels
        // the automatic rewind.
        try {
            // setMediaTime is explicitly called
            // so we don't need to reset the clock
            resetMediaTimeBeforeStart = false;
            // The returned time may differ from the request, while the log line prints the
            // requested seconds.
            Time newTime = doSetMediaTime(time);
            Log.info(ENTNAME, "The new media time : " + time.getSeconds());
            return newTime;
        } catch (PlayerActionException e) {
            // No events should be posted here since
            // handled by onSetTimeFailed.
            return getMediaTimeInternal();
        }
    }

    /**
     * Updates the clock's media time under the lock. The MediaTimeSetEvent is posted separately by
     * setMediaTime.
     */
    protected void onSetTimeSuccess(Time time) {
        synchronized (INTERNALLOCK) {
            setMediaTimeInternal(time);
        }
    }

    protected void onSetTimeFailed() {
        // No events should be posted here since
        // handled by onSetTimeFailed.
    }

    // Set rate

    private float controllerSetRate(float rate) {
        // Returns the current rate on failure, so setRate sees no change and posts no event.
        try {
            return doSetRate(rate, false);
        } catch (PlayerActionException e) {
            // No events should be posted here since
            // handled by onSetRateFailed.
            return getRate();
        }
    }

    private float controllerSetRateWhileStarted(float rate) {
        // Same failure behaviour, but restartClock is true so that a successful hook restarts the
        // running clock.
        try {
            return doSetRate(rate, true);
        } catch (PlayerActionException e) {
            // No events should be posted here since
            // handled by onSetRateFailed.
            return getRate();
        }
    }

    /**
     * When restartClock is true and the clock is running, the clock is stopped, rerated and
     * restarted at the current time base time, so the new rate applies from now.
     */
    protected void onSetRateSuccess(float rate, boolean restartClock) {
        synchronized (INTERNALLOCK) {
            if (restartClock) {
                // restart the clock
                stopInternal();
                setRateInternal(rate);
                // Restarting at the current time-base time makes the new rate apply from now
                // rather than from the original start.
                syncStartInternal(getTimeBase().getTime());
            }
            else {
                setRateInternal(rate);
            }
        }
    }

    protected void onSetRateFailed() {
        // Nothing to do, no error handling required
    }

    // Close

    private void controllerClose() {
        // The order of teardown matters: wait for a pending start, destroy the queue, stop,
        // deallocate, reset the clip scale, then release everything in closeController.
        Log.debug(ENTNAME, "controllerClose");
        if (closed) {
            Log.debug(ENTNAME, "controllerClose: already closed");
            return;
        }
        // Set before any waiting, so a second close returns at once and deallocate becomes a no-op
        // from here on.
        closed = true;

        // Captured before stop and deallocate change the state. It decides whether closeController
        // must force doPostDeallocate.
        boolean wasPrefetched = getState() >= Prefetched;
        boolean wasDeallocated = false;
        // A start is pending but has not reached Started yet, so close waits on STATELOCK for
        // setState to report a change.
        if (getTargetState() == Started && getState() != Started) {
            // Wait for start to complete
            synchronized (STATELOCK) {
                try {
                    long now = System.currentTimeMillis();
                    long stop = now + PLAY_TIMEOUT;
                    // The remaining time is recomputed after every wakeup, so an early wakeup does
                    // not restart the full wait. For example, with a 3000 ms timeout and a wakeup
                    // after 1200 ms, the next wait is 1800 ms. A timeout of zero or less skips the
                    // wait entirely.
                    // The fields are read without INTERNALLOCK: setState takes STATELOCK while holding it.
                    long timeout = stop - now;
                    while (state != Started && targetState == Started && timeout > 0) {
                        STATELOCK.wait(timeout);
                        now = System.currentTimeMillis();
                        timeout = stop - now;
                    }
                    Log.debug(ENTNAME, "Leaving Wait stop = " + stop + "now = " + now + (state == Started ? "Started" : "Still not Started"));
                } catch (InterruptedException ie) {
                    // Interruption only ends the wait early, and close carries on with the rest of
                    // the teardown.
                    ie.printStackTrace();
                }
            }
        }
        // Only now, so that a start still queued by startNow has run before the rest is dropped.
        queue.destroy();

        if (getState() == Started) {
            // Stop synchronously, so no other callback method is invoked until after the close is handled
            controllerStop(null);
        }

        // Reached directly, or after the synchronous stop above when it left the controller
        // Prefetched.
        if (getState() == Prefetched) {
            Log.debug(ENTNAME, "controllerClose: calling controllerDeallocate");
            controllerDeallocate(true);
            // True only if deallocation finished synchronously at Realized. If doDeallocate failed
            // or reports back later, the state is still Prefetched.
            wasDeallocated = getState() == Realized;
        }

        // attempt to properly release. In case the Player is not unrealized, doPostDeallocate
        // must still be done before doClose
        doResetClipScale();
        // For example, Started at close, stop succeeded and doDeallocate failed: wasPrefetched is
        // true and wasDeallocated is false, so doPostDeallocate is forced.
        closeController(wasPrefetched && !wasDeallocated);
    }

    private void closeController(boolean forcedDeallocate) {
        // doPostDeallocate and doClose run under INTERNALLOCK. Both state fields are then set to
        // 0, which getControllerStateName logs as "?".
        synchronized (INTERNALLOCK) {
            Log.debug(ENTNAME, "closeController: cleaning up");
            if (forcedDeallocate) {
                Log.debug(ENTNAME, "closeController: forcing postDeallocate");
                doPostDeallocate();
            }

            doClose();

            setState(0);
            setTargetState(0);
        }

        queue.destroy();
        queue = null;

        stopTimer.destroy();
        stopTimer = null;

        startTimer.destroy();
        startTimer = null;

        // Every cached object comes from ControlProxy.newInstance in createControl, so its
        // invocation handler gives the GenericControl to destroy. controls holds the same objects,
        // so destroying through controlObjects covers both maps.
        synchronized (CONTROLLOCK) {
            Iterator itrProxies = controlObjects.values().iterator();
            while (itrProxies.hasNext()) {
                Proxy controlProxy = (Proxy) itrProxies.next();
                ControlProxy handler = (ControlProxy) Proxy.getInvocationHandler(controlProxy);
                GenericControl control = handler.getControl();
                control.destroy();
            }
            controls = null;
            controlObjects = null;
        }

        // Posted after cleanup but before the listeners are removed, so both internal and
        // application listeners receive it.
        postControllerClosedEvent();

        listenerManager.removeListeners();
        internalListenerManager.removeListeners();
    }

    /**
     * Goes by the target state, not the current state, so steps that are already requested are not
     * queued twice. For example, a target of Realized queues a PrefetchJob and the start job, and
     * a target of Started queues nothing.
     */
    protected void startNow() {
        synchronized (INTERNALLOCK) {
            int state = getTargetState();
            if (state < Realized) {
                queue.addJob(new RealizeJob());
            }
            if (state < Prefetched) {
                queue.addJob(new PrefetchJob());
            }
            if (state < Started) {
                setTargetState(Started);

                queue.addJob(new Job() {

                    public void run() {
                        // Set by endOfMediaReached, so a restart after end of media plays again
                        // from zero.
                        if (resetMediaTimeBeforeStart) {
                            controllerSetMediaTime(new Time(0.0));
                        }
                        // Starting at the current time-base time makes the start immediate.
                        // controllerStart ignores this if prefetching did not reach Prefetched.
                        controllerStart(getTimeBase().getTime());
                    }
                });
            }
        }
    }

    /**
     * Reports playback that began without controllerStart. Only Prefetched is accepted. The clock
     * starts at now, and StartEvent and MediaPresentedEvent are posted.
     */
    protected void controllerStartedExternal() {
        synchronized (INTERNALLOCK) {
            if (getState() == Prefetched) {
                syncStartInternal(getTimeBase().getTime());
                setState(Started);
                setTargetState(Started);
                postStartEvent(Prefetched, getMediaStartTime(), getTimeBaseStartTime());
                postMediaPresentedEvent();
            }
        }
    }

    /**
     * Started restarts the clock so that the new rate counts from now. Prefetched only stores the
     * rate. Other states are ignored without an event. For example, 1.0 to 2.0 while Started
     * stops, rerates and restarts the clock, then posts RateChangeEvent.
     */
    protected void controllerRateChangedExternal(float rateActual) {
        synchronized (INTERNALLOCK) {
            int state = getState();
            Log.debug(ENTNAME, "controllerRateExt, state: " + state);
            if (rateActual != getRate()) {
                if (state == Started) {
                    Log.debug(ENTNAME, "controllerRateExt restarting clock, state: " + state);
                    stopInternal();
                    setRateInternal(rateActual);
                    syncStartInternal(super.getTimeBase().getTime());
                } else if (state == Prefetched) {
                    Log.debug(ENTNAME, "controllerRateExt changing rate, state: " + state);
                    setRateInternal(rateActual);
                } else {
                    Log.debug(ENTNAME, "controllerRateExt, invalid state: " + state);
                    return;
                }
                postRateChangeEvent();
            } else {
                Log.debug(ENTNAME, "controllerRateExt no rate change");
            }
        }
    }

    /**
     * Like the rate case, except that the event is posted even when the time is unchanged. Started
     * restarts the clock from the new media time, and states below Prefetched are ignored.
     */
    protected void controllerMediaTimeChangedExternal(Time time) {
        synchronized (INTERNALLOCK) {
            int state = getState();
            if (state == Started) {
                stopInternal();
                setMediaTimeInternal(time);
                syncStartInternal(super.getTimeBase().getTime());
            } else if (state == Prefetched) {
                setMediaTimeInternal(time);
            } else {
                Log.debug(ENTNAME, "controllerMediaTimeExt, invalid state: " + state);
                return;
            }
            postMediaTimeSetEvent();
        }
    }

    /**
     * prevState is read before the stop, so the EndOfMediaEvent reports Started to Prefetched.
     * false avoids an extra StopEvent. The flag is read by startNow's start job.
     */
    protected void endOfMediaReached() {
        // external endOfMedia; post appropriate events if started
        int prevState = getState();
        controllerStoppedExternal(false);
        resetMediaTimeBeforeStart = true;
        postEndOfMediaEvent(prevState);
    }

    /**
     * Same as end of media, except that the media time is not rewound on the next start.
     */
    protected void dataStarved() {
        // external dataStarved, post appropriate events if started
        int prevState = getState();
        controllerStoppedExternal(false);
        postDataStarvedEvent(prevState);
    }

    /**
     * Acts only when Started: it stops the clock and returns to Prefetched. stopEvent chooses
     * whether a generic StopEvent is posted.
     */
    protected void controllerStoppedExternal(boolean stopEvent) {
        synchronized (INTERNALLOCK) {
            if (getState() == Started) {
                stopInternal();
                setState(Prefetched);
                setTargetState(Prefetched);
                if (stopEvent) {
                    postEvent(new StopEvent(this, Started, Prefetched, Prefetched, getMediaTimeInternal()));
                }
            }
        }
    }

    /**
     * Accepted only from Prefetched. It mirrors onDeallocateSuccess for that state and always
     * posts the DeallocateEvent.
     */
    protected void controllerDeallocatedExternal() {
        synchronized (INTERNALLOCK) {
            if (getState() == Prefetched) {
                doPostDeallocate();
                setState(Realized);
                setTargetState(Realized);
                postDeallocateEvent(Prefetched);
            }
        }
    }

    /**
     * Queues the reset job, so it runs after any realize, prefetch or start jobs queued before it.
     */
    protected void controllerReset() {
        Log.debug(ENTNAME, "controllerReset, state: " + getState());
        queue.addJob(controllerResetRunnable);
    }

    /**
     * The managers call this for each listener, and the casts assume that only ControllerListeners
     * and ControllerEvents are registered and posted.
     */
    public void transmitEvent(EventListener l, EventObject event) {
        ControllerListener cl = (ControllerListener) l;
        ControllerEvent e = (ControllerEvent) event;
        cl.controllerUpdate(e);
    }

    // Event posters

    protected void postStartEvent(int prevState, Time mediaTime, Time tbTime) {
        // Each poster reads the current state and target state at posting time, so callers update
        // state first and pass the previous state explicitly.
        postEvent(new StartEvent(this, prevState, getState(), getTargetState(), mediaTime, tbTime));
    }

    protected void postRestartingEvent(int prevState) {
        postEvent(new RestartingEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postTransitionEvent(int prevState) {
        postEvent(new TransitionEvent(this, prevState, getState(), getTargetState()));
    }

    private void postPrefetchCompleteEvent(int prevState) {
        postEvent(new PrefetchCompleteEvent(this, prevState, getState(), getTargetState()));
    }

    private void postRealizeCompleteEvent(int prevState) {
        postEvent(new RealizeCompleteEvent(this, prevState, getState(), getTargetState()));
    }

    private void postControllerClosedEvent() {
        postEvent(new ControllerClosedEvent(this));
    }

    private void postDeallocateEvent(int prevState) {
        postEvent(new DeallocateEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postStopEvent(int prevState) {
        postEvent(new StopEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postStopByRequestEvent(int prevState) {
        postEvent(new StopByRequestEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postStopAtTimeEvent(int prevState) {
        postEvent(new StopAtTimeEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postMediaTimeSetEvent() {
        postEvent(new MediaTimeSetEvent(this, getMediaTimeInternal()));
    }

    private void postMediaTimePositionChangedEvent(int prevState) {
        postEvent(new MediaTimePositionChangedEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postRateChangeEvent() {
        // Reports the rate already stored in the clock, not the rate the caller requested.
        postEvent(new RateChangeEvent(this, getRate()));
    }

    private void postStopTimeChangeEvent() {
        postEvent(new StopTimeChangeEvent(this, getStopTime()));
    }

    private void postEndOfMediaEvent(int prevState) {
        postEvent(new EndOfMediaEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postDataStarvedEvent(int prevState) {
        postEvent(new DataStarvedEvent(this, prevState, getState(), getTargetState(), getMediaTimeInternal()));
    }

    private void postMediaPresentedEvent() {
        postEvent(new MediaPresentedEvent(this));
    }

    public void postEvent(ControllerEvent evt) {
        // Internal listeners are dispatched before application listeners, and subclasses can use
        // this to post their own events.
        Log.debug(ENTNAME, "postEvent(): event=" + evt);
        internalListenerManager.dispatchEvent(evt);
        listenerManager.dispatchEvent(evt);
    }

    // Controller Jobs

    private final class RealizeJob implements Job {

        public void run() {
            // The state check inside controllerRealize makes a duplicate job return without
            // effect.
            controllerRealize();
        }
    }

    private final class PrefetchJob implements Job {

        public void run() {
            // true makes the prefetch post its TransitionEvent and PrefetchCompleteEvent.
            controllerPrefetch(true);
        }
    }

    // Specific methods to be implemented for each specific media source

    protected abstract void doStart() throws PlayerActionException;

    /**
     * Receives the callback given to controllerStop, which is null when called from close.
     * onStopSuccess takes that callback and skips it when it is null.
     */
    protected abstract void doStop(Callback callback) throws PlayerActionException;

    /**
     * doWait is the same flag that onPrefetchSuccess and onPrefetchFailed take to decide whether
     * to post events.
     */
    protected abstract void doPrefetch(boolean doWait) throws PlayerActionException;

    /**
     * Runs while INTERNALLOCK is held. Throwing rolls the state back to Realized and does not call
     * doPrefetch.
     */
    protected abstract void doPrePrefetch() throws PlayerActionException;

    protected abstract void doRealize() throws PlayerActionException;

    /**
     * Called only when the state is Prefetched.
     */
    protected abstract void doDeallocate() throws PlayerActionException;

    /**
     * Called from onDeallocateSuccess and controllerDeallocatedExternal, and forced from
     * closeController, each time under INTERNALLOCK.
     */
    protected abstract void doPostDeallocate();

    /**
     * Called once from closeController under INTERNALLOCK, before the queue, timers and controls
     * are destroyed.
     */
    protected abstract void doClose();

    /**
     * Sets the rate. restartClock is true when the clock is being restarted while the controller
     * is started.
     */
    protected abstract float doSetRate(float rate, boolean restartClock) throws PlayerActionException;

    /**
     * The returned time reaches the caller of setMediaTimePosition. A thrown exception makes
     * controllerSetMediaTime fall back to the current media time.
     */
    protected abstract Time doSetMediaTime(Time time) throws PlayerActionException;

    /**
     * Called by close after the stop and deallocate steps and before closeController.
     */
    protected abstract void doResetClipScale();

    // Control methods

    private Control createControl(String name) {
        // Resolves the class through the overridable getClass, instantiates it and wraps it in a
        // ControlProxy. Each of the listed failures is logged and yields null, and getControl and
        // getControls then skip caching.
        try {
            return ControlProxy.newInstance(createControlInstance(getClass(name)));
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | IllegalArgumentException | InvocationTargetException e) {
            Log.error(ENTNAME, e, "Can't instantiate Control implementation " + name);
            return null;
        }
    }

    /**
     * A public constructor taking a Handler is preferred and receives this controller; otherwise
     * the no-argument constructor is used.
     */
    private GenericControl createControlInstance(Class controlClass) throws InstantiationException, IllegalAccessException, InvocationTargetException {

        try {
            // A public constructor that takes a Handler receives this controller. If there is
            // none, the no-argument constructor is used.
            Constructor constr = controlClass.getConstructor(new Class[] { Handler.class });
            return (GenericControl) constr.newInstance(new Object[] { this });
        } catch (NoSuchMethodException e) {
            return (GenericControl) controlClass.newInstance();
        }
    }

    /**
     * This method returns a mapping between the names of the j.m.c.Control interfaces and the class
     * names of their implementations.
     */
    protected Map getSupportedControls() {
        // Passes this controller so that SupportedControls can choose the map for it.
        return SupportedControls.getSupportedControls(this);
    }

    /**
     * This method is used to get the Class object for the given class name. By default it does the
     * same as Class.forName()
     * 
     * @param classname fully qualified class name of the class to load
     * 
     * @return The corresponding Class
     * 
     * @throws ClassNotFoundException When the Class could not be found
     */
    protected Class getClass(String classname) throws ClassNotFoundException {
        // Overriding this changes how createControl turns class names from the supported-controls
        // map into classes.
        return Class.forName(classname);
    }

    // Private methods

    private void doLog(Object text) {
        Log.debug(ENTNAME, String.valueOf(text));
    }

    private static String getControllerStateName(int state) {
        // Any value that is not a Controller state constant maps to "?", for example the 0 that
        // closeController sets.
        switch (state) {
        case Unrealized:
            return "Unrealized";
        case Realizing:
            return "Realizing";
        case Realized:
            return "Realized";
        case Prefetching:
            return "Prefetching";
        case Prefetched:
            return "Prefetched";
        case Started:
            return "Started";
        default:
            return "?";
        }
    }
}
