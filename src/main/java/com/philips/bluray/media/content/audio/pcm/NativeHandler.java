package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerActionTimedOutException;
import com.philips.bluray.media.util.MediaProperties;
import com.philips.bluray.media.util.NativeHelper;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to encapsulate the NativeHandler used for interactive audio.
 */
public class NativeHandler implements NativeHandlerWrapper,
        InteractiveAudioPlayerRateNativeEventListener,
        InteractiveAudioPlayerStateNativeEventListener,
        InteractiveAudioEndOfMediaNativeEventListener,
        InteractiveAudioPositionChangedNativeEventListener {
    // name of this entity for logging
    private final String ENTNAME = getClass().getName();

    // Timeout for SetSource call
    private static final long SETPLAYLIST_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_SETPLAYLIST_TIMEOUT");

    // Timeout for Play
    private static final long PLAY_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_PLAY_TIMEOUT");

    // Timeout for Stop
    private static final long STOP_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_STOP_TIMEOUT");

    // Timeout for Release
    private static final long RELEASE_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_RELEASE_TIMEOUT");

    // Timeout for SetMediaTime
    private static final long SETMEDIATIME_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_SETMEDIATIME_TIMEOUT");

    // Timeout for Pause
    private static final long PAUSE_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_PAUSE_TIMEOUT");

    // Timeout for SetRate
    private static final long SETRATE_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_SETRATE_TIMEOUT");

    // Timeout for Unpause
    private static final long UNPAUSE_TIMEOUT = MediaProperties.getIntProperty("interactiveAudio_UNPAUSE_TIMEOUT");

    // The singleton instance of NativeHandler
    private static NativeHandler instance = null;

    // Object used to synchronize getting instance
    private static final Object instanceLock = new Object();

    // Flag indicating we are waiting for a SetSource result
    private boolean waitingForSetSource = false;

    // Object indicating the SetSource result
    private Object setSourceEvent = null;

    // PCE media-handle for which we are waiting for SetSource
    private int waitingForId = -1;

    // Map to keep track of all handlers that create interactive audio players.
    private Map handlers = new HashMap();

    // Object used to synchronize accesses to the handlers map
    private final Object handlersLock = new Object();

    // Object used to synchronize accesses to setSourceEvent
    private final Object setSourceEventLock = new Object();

    // Object used to ensure synchronous calls to set-source
    private final Object setSourceLock = new Object();

    // Object used to block the java-layer during executing of PCE native function calls
    private final Object queueLock = new Object();

    // boolean indicating if the queueLock may be used by callbacks
    private boolean queueLocked = false;

    /**
     * Should be called to get the instance of NativeHandler to use
     * 
     * @return the single instance of the NativeHandler type
     */
    public static NativeHandler getInstance() {
        // The instance is created and its listeners registered under instanceLock, so no caller
        // gets the instance before it is hooked up.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new NativeHandler();
                // Only hook us up to the listener managers if the property is set
                String useOldPlayer = (String) AccessController
                        .doPrivileged(new PrivilegedAction() {
                            // Runs inside doPrivileged, so the property read uses this class's
                            // permissions rather than those of the calling code.
                            public Object run() {
                                return System
                                        .getProperty("philips.bluray.useOldAudioPcmPlayer");
                            }
                        });
                // Any value of the property enables the listeners; only an absent property leaves
                // them unregistered.
                if (useOldPlayer != null) {
                    InteractiveAudioPlayerStateListenerManagerFactory
                            .getInstance().getListenerManager().addListener(
                                    instance);
                    InteractiveAudioPlayerRateListenerManagerFactory
                            .getInstance().getListenerManager().addListener(
                                    instance);
                    InteractiveAudioPositionChangedListenerManagerFactory
                            .getInstance().getListenerManager().addListener(
                                    instance);
                    InteractiveAudioEndOfMediaListenerManagerFactory
                            .getInstance().getListenerManager().addListener(
                                    instance);
                }
                
            }
            return instance;
        }
    }

    /**
     * Should be called every time before using a new MediaHandle. Acts as a sort of constructor
     * for a stream. Note that this implementation should make sure that the state-wise calls to
     * play(), stop(), etc. are sequential, so other players will not interfere with our state
     * calls.
     * 
     * @param handler
     *            The Handler we can use to do callbacks on
     * @param startTime
     *            the start position.
     * @param duration
     *            The duration of the audio stream
     * @param enableLoop
     *            true if the stream should be looped
     * @param samplingFrequency
     *            the mediaService SamplingFrequency indicating the frequency of the stream (8kHz,
     *            44.1kHz, etc.)
     * @param samplingFormat
     *            one of the constants from Stream indicating the format of the stream (like,
     *            mono16b, stereo24b, etc).
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     * @return the id generated for the new playlist
     */
    public int setSource(Handler handler, long startTime, long duration, boolean enableLoop,
            int samplingFrequency, int samplingFormat, NativeHandlerCallback nativeCallback)
            throws PlayerActionException {

        int id;
        // setSourceLock runs setSource calls one at a time, because waitingForId and
        // setSourceEvent describe only one pending call.
        synchronized (setSourceLock) {
            // setSourceEventLock is held across the native call and until wait() releases it. A
            // stateChanged() for the new id therefore blocks until waitingForSetSource and
            // waitingForId are set, and cannot go by unseen.
            synchronized (setSourceEventLock) {
                // Drops an event left over from an earlier call, so it cannot satisfy this wait.
                setSourceEvent = null;
                Log.debug(ENTNAME, "calling SetSource");
                id = getNativeHandlerWrapper().nativeSetSource(startTime, duration, enableLoop,
                        samplingFrequency, samplingFormat);

                // A negative id means failure; zero and positive ids are accepted. No handler
                // entry exists yet, so there is nothing to undo.
                if (id < 0) {
                    // set source failed
                    Log.debug(ENTNAME, "SetSource failed: " + id);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(id, "setSource action failed");
                }

                // Create a Handler Entry for the created interactive audio player
                addHandlerEntry(id, handler);

                // wait for the SetSource to complete (by waiting for the generated event)
                waitingForSetSource = true;
                // The entry was added before waiting, so events for this id that arrive during or
                // after the wait find a handler.
                waitingForId = id;
                try {

                    // This waits against a fixed deadline, because wait() can return early on a
                    // spurious wakeup. For example, with a timeout of 2000 ms and a wakeup after
                    // 500 ms with no event, it waits at most 1500 ms more. The timeRemaining > 0
                    // guard also keeps wait(0), which has no limit, from being called. A timeout
                    // property of 0 or less means no waiting, and the call fails as a timeout.
                    long now = System.currentTimeMillis();
                    long timeout = now + SETPLAYLIST_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (setSourceEvent == null && timeRemaining > 0) {
                        setSourceEventLock.wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }

                } catch (InterruptedException ie) {
                    // An interrupt ends the wait early. The outcome then depends only on whether
                    // the event had already arrived; if not, it is reported as a timeout.
                    Log.debug(ENTNAME, "SetSource call interrupted");
                }
                waitingForSetSource = false;

                if (setSourceEvent == null) {
                    // timeout on SetSource call
                    Log.info(ENTNAME, "SetSource timed out");
                    // A timed-out setSource removes the entry it created. The id is then unknown,
                    // so later events for it are only logged.
                    removeHandlerEntry(id);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException("setSource action failed, timeout "
                            + "while waiting for event");

                }

                // setsource successful
                setSourceEvent = null;
                Log.debug(ENTNAME, "SetSource success, id " + id);
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(new Integer(id));
                }
                // This releases the stateChanged() thread blocked on queueLock. It comes after
                // onSuccess, so that thread, and every later native event, waits until the
                // caller's callback has returned. Only the success path reaches here; the failure
                // paths throw first.
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
            }
        }

        return id;
    }

    /**
     * queue a play action.
     * 
     * @param id
     *            id of the InteractiveAudioPlayer to act upon
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     */
    public void play(int id, NativeHandlerCallback nativeCallback) throws PlayerActionException {
        // Every failure path calls onFailure before throwing, and every success path calls
        // onSuccess. A given callback therefore hears at most one outcome.
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            // Invalid ID
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            throw new PlayerActionException("Play action failed, no handler with id " + id);
        }

        // The lock order is always the PCE lock, then one event lock. The PCE lock keeps actions
        // on one player in sequence. The event lock is held from before the native call until
        // wait(), so the matching event cannot be delivered before waitingForStateChange is set.
        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getStateEventLock()) {
                // Clears a stale state event, so only an event produced after this native call can
                // end the wait.
                handlerEntry.setStateEvent(null);

                Log.debug(ENTNAME, "calling Play, id " + id);
                int result = getNativeHandlerWrapper().nativePlay(id);
                if (result != 0) {
                    // play failed
                    Log.debug(ENTNAME, "Play failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "Play action failed");
                }

                // wait for the native call to end
                InteractiveAudioPlayerStateNativeEvent stateEvent;
                handlerEntry.setWaitingForStateChange(true);
                // 3: playing
                handlerEntry.setWaitingForState(3);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + PLAY_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getStateEvent() == null && timeRemaining > 0) {
                        handlerEntry.getStateEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    // Check for timeout
                    stateEvent = handlerEntry.getStateEvent();
                } catch (InterruptedException ie) {
                    stateEvent = handlerEntry.getStateEvent();
                    Log.debug(ENTNAME, "Play call interrupted");
                }
                // Cleared under the event lock, so later state events are treated as unexpected. A
                // state 4 event received while waiting fails the play with the same timeout
                // exception as no event at all.
                handlerEntry.setWaitingForStateChange(false);
                // 4: error
                if (stateEvent == null
                        || stateEvent.getState() == 4) {
                    // timeout on play
                    Log.info(ENTNAME, "Play timed out");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException(
                            "Play action failed, timeout while waiting for event");
                }

                // play succeeded
                handlerEntry.setStateEvent(null);
                Log.debug(ENTNAME, "Play success");
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(null);
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
            }
        }
    }

    /**
     * queue a stop action.
     * 
     * @param id
     *            id of the InteractiveAudioPlayer to act upon
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     */
    public void stop(int id, NativeHandlerCallback nativeCallback) throws PlayerActionException {

        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            // Invalid ID
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            throw new PlayerActionException("Stop action failed, no handler with id " + id);
        }

        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getStateEventLock()) {

                handlerEntry.setStateEvent(null);

                Log.debug(ENTNAME, "calling Stop, id " + id);
                int result = getNativeHandlerWrapper().nativeStop(id);
                if (result != 0) {
                    // stop failed
                    Log.debug(ENTNAME, "Stop failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "Stop action failed");
                }

                // wait for the native call to stop
                InteractiveAudioPlayerStateNativeEvent stateEvent;
                handlerEntry.setWaitingForStateChange(true);
                // 1: stopped
                handlerEntry.setWaitingForState(1);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + STOP_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getStateEvent() == null && timeRemaining > 0) {
                        handlerEntry.getStateEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    // Check for timeout
                    stateEvent = handlerEntry.getStateEvent();
                } catch (InterruptedException ie) {
                    stateEvent = handlerEntry.getStateEvent();
                    Log.debug(ENTNAME, "Stop call interrupted");
                }
                handlerEntry.setWaitingForStateChange(false);
                // A stop that gets no event in time still reports success to the callback. Of all
                // the actions, only stop does this.
                if (stateEvent == null) {
                    // timeout on stop: treated as success
                    Log.error(ENTNAME, "stop(): Hacking around stop timeout, proceeding as if stop succeeded");
                } else if (stateEvent.getState() == 4) {
                    // 4: error
                    Log.info(ENTNAME, "Stop failed, error state");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionException("Stop action failed, error state");
                }

                // stop succeeded
                handlerEntry.setStateEvent(null);
                Log.debug(ENTNAME, "Stop success");
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(null);
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
            }
        }
    }

    /**
     * queue a release action.
     * 
     * @param id
     *            id of the InteractiveAudioPlayer to act upon
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     */
    public void release(int id, NativeHandlerCallback nativeCallback) throws PlayerActionException {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            // Invalid ID
            throw new PlayerActionException("Release action failed, no handler with id " + id);
        }

        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getStateEventLock()) {
                handlerEntry.setStateEvent(null);

                Log.debug(ENTNAME, "calling Release, id " + id);
                int result = getNativeHandlerWrapper().nativeRelease(id);
                if (result != 0) {
                    // release failed
                    Log.debug(ENTNAME, "Release failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "Release action failed");
                }

                // wait for the native call to end
                InteractiveAudioPlayerStateNativeEvent stateEvent;
                handlerEntry.setWaitingForStateChange(true);
                // 0: closing
                handlerEntry.setWaitingForState(0);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + RELEASE_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getStateEvent() == null && timeRemaining > 0) {
                        handlerEntry.getStateEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    // Check for timeout
                    stateEvent = handlerEntry.getStateEvent();
                } catch (InterruptedException ie) {
                    stateEvent = handlerEntry.getStateEvent();
                    Log.debug(ENTNAME, "Release call interrupted");
                }
                handlerEntry.setWaitingForStateChange(false);
                // 4: error
                if (stateEvent == null || stateEvent.getState() == 4) {
                    // timeout on release
                    Log.info(ENTNAME, "Release timed out");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException(
                            "Release action failed, timeout while waiting for event");
                }

                // release succeeded
                handlerEntry.setStateEvent(null);
                Log.debug(ENTNAME, "Release success");
                // The entry is removed only after the closing event, so events up to and including
                // that state still find it. Afterwards, actions on this id throw
                // PlayerActionException.
                removeHandlerEntry(id);
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(null);
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
            }
        }
    }

    /**
     * Find the closest supported rate of the reference rate
     * 
     * @param rate
     *            The rate for which to find the closest supported
     * @return the rate supported that is closer to the reference rate
     *         <p>
     *         If the rate is 0.0 (zero), then the rate is returned. This is because of the special
     *         meaning of 0.0 as playback rate, which indicates a pause. This distinction is
     *         necessary to make sure that there is no chance to map a pause to a non-pause rate, or
     *         vice versa
     */
    public float getClosestSupportedRate(float rate) {

        // Zero is returned before the native call, so a pause can never be mapped to a non-zero
        // rate or the reverse. -0.0f compares equal to 0.0f and is also returned unchanged.
        if (rate == 0.0f) {
            return rate;
        }

        return getNativeHandlerWrapper().nativeGetClosestRate(rate);
    }

    /**
     * queue a (new) playback rate. Internal function that will always do the SetRate request.
     * 
     * @param newRate
     *            The rate at which the stream should be played
     * @param id
     *            id of the InteractiveAudioPlayer for which to call setRate
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     * @return the actual rate that was set
     */
    private float setRateInternal(float newRate, int id, NativeHandlerCallback nativeCallback)
            throws PlayerActionException {

        float currentRate;
        float actualRate;
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            // Invalid ID
            throw new PlayerActionException("SetRate action failed, no handler with id " + id);
        }
        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getRateEventLock()) {
                currentRate = handlerEntry.getRate();
                handlerEntry.setRateEvent(null);

                // This compares against the last rate reported by rateChanged(), not the last one
                // requested. An equal rate skips the native call and the wait. It returns without
                // touching queueLock, since no event thread is blocked.
                if (newRate == currentRate) {
                    Log.debug(ENTNAME, "SetRate call not needed, pce is already at " + newRate);
                    if (nativeCallback != null) {
                        nativeCallback.onSuccess(new Float(newRate));
                    }
                    return newRate;
                }

                // Do the setRate call
                Log.debug(ENTNAME, "calling SetRate, id " + id);
                int result = getNativeHandlerWrapper().nativeSetRate(newRate, id);
                if (result != 0) {
                    // setRate failed
                    Log.debug(ENTNAME, "SetRate failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "SetRate action failed");
                }

                // wait for the native call to complete
                InteractiveAudioPlayerRateNativeEvent rateEvent;
                handlerEntry.setWaitingForRateChange(true);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + SETRATE_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getRateEvent() == null && timeRemaining > 0) {
                        handlerEntry.getRateEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    rateEvent = handlerEntry.getRateEvent();
                } catch (InterruptedException ie) {
                    rateEvent = handlerEntry.getRateEvent();
                    Log.debug(ENTNAME, "SetRate call interrupted");
                }

                handlerEntry.setWaitingForRateChange(false);
                if (rateEvent == null) {
                    // timeout on SetRate call
                    Log.info(ENTNAME, "SetRate timed out");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException(
                            "SetRate action failed, timeout while waiting for event");
                }

                // setRate success
                Log.debug(ENTNAME, "SetRate success");
                rateEvent = handlerEntry.getRateEvent();
                // Returns the rate reported by the event, which may differ from newRate;
                // rateChanged() has also stored it in the entry.
                actualRate = rateEvent.getRate();
                handlerEntry.setRateEvent(null);
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(new Float(actualRate));
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
                return actualRate;
            }
        }
    }

    /**
     * queue a (new) playback rate. A rate of 0 is handled as a pause; a non-zero rate on a
     * paused player first unpauses it.
     * 
     * @param rate
     *            The rate at which the stream should be played
     * @param id
     *            id of the InteractiveAudioPlayer for which to call setRate
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     * @return the actual rate that was set
     */
    public float setRate(float rate, int id, final NativeHandlerCallback nativeCallback)
            throws PlayerActionException {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            // Invalid ID
            throw new PlayerActionException("SetRate action failed, no handler with id " + id);
        }

        // Read without the entry's locks; this reflects the last state stored by stateChanged().
        int currentState = handlerEntry.getState();

        // A zero rate becomes a pause. setRateInternal() is not called for it, so this path leaves
        // the stored rate unchanged. When the player is already paused (state 2), nothing is
        // called, not even nativeCallback.
        if (rate == 0.0f) {
            // Setting rate to 0 means playback should be paused

            // We already are paused (state 2): no need to do anything
            if (currentState != 2) {

                // The wrapper reports 0.0 as the result instead of pause()'s null result, and
                // passes failures through unchanged.
                if (nativeCallback != null) {
                    // In this case we only want to call the original callback if the pause
                    // succeeded. So create an anonymous callback that wraps the original
                    pause(id, new NativeHandlerCallback() {

                        public void onSuccess(Object result) {
                            nativeCallback.onSuccess(new Float(0.0f));
                        }

                        public void onFailure() {
                            // error occurred: call original onFailure();
                            nativeCallback.onFailure();
                        }

                    });
                } else {
                    pause(id, null);
                }
            }

            // Returned whether or not a pause was needed; a failed pause throws before reaching
            // here.
            return 0.0f;
        }

        // If we get here, we are doing some kind of playback (as opposed to pause)

        if (currentState == 2) {
            // need to unpause first.
            unpause(id, null);
        }

        // A paused player was unpaused just above without a callback. If that unpause fails it
        // throws, and nativeCallback is never called.
        return setRateInternal(rate, id, nativeCallback);
    }

    /**
     * queue a pause action.
     * 
     * @param id
     *            id of the InteractiveAudioPlayer to act upon
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     */
    public void pause(int id, NativeHandlerCallback nativeCallback) throws PlayerActionException {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            // Invalid ID
            throw new PlayerActionException("Pause action failed, no handler with id " + id);
        }

        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getStateEventLock()) {
                handlerEntry.setStateEvent(null);

                Log.debug(ENTNAME, "calling Pause, id " + id);
                int result = getNativeHandlerWrapper().nativePause(id);
                if (result != 0) {
                    // pause failed
                    Log.debug(ENTNAME, "Pause failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "Pause action failed");
                }

                // wait for the native call to end
                InteractiveAudioPlayerStateNativeEvent stateEvent;
                handlerEntry.setWaitingForStateChange(true);
                // 2: paused
                handlerEntry.setWaitingForState(2);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + PAUSE_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getStateEvent() == null && timeRemaining > 0) {
                        handlerEntry.getStateEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    // Check for timeout
                    stateEvent = handlerEntry.getStateEvent();
                } catch (InterruptedException ie) {
                    stateEvent = handlerEntry.getStateEvent();
                    Log.debug(ENTNAME, "Pause call interrupted");
                }
                handlerEntry.setWaitingForStateChange(false);
                // 4: error
                if (stateEvent == null || stateEvent.getState() == 4) {
                    // timeout on pause
                    Log.info(ENTNAME, "Pause timed out");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException(
                            "Pause action failed, timeout while waiting for event");
                }

                // pause succeeded
                handlerEntry.setStateEvent(null);
                Log.debug(ENTNAME, "Pause success");
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(null);
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
            }
        }
    }

    /**
     * queue an unpause action.
     * 
     * @param id
     *            id of the InteractiveAudioPlayer to act upon
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     */
    public void unpause(int id, NativeHandlerCallback nativeCallback) throws PlayerActionException {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            // Invalid ID
            throw new PlayerActionException("Unpause action failed, no handler with id " + id);
        }

        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getStateEventLock()) {
                handlerEntry.setStateEvent(null);

                Log.debug(ENTNAME, "calling Unpause, id " + id);
                int result = getNativeHandlerWrapper().nativeUnpause(id);
                if (result != 0) {
                    // unpause failed
                    Log.debug(ENTNAME, "Unpause failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "Unpause action failed");
                }

                // wait for the native call to end
                InteractiveAudioPlayerStateNativeEvent stateEvent;
                handlerEntry.setWaitingForStateChange(true);
                // 3: playing
                handlerEntry.setWaitingForState(3);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + UNPAUSE_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getStateEvent() == null && timeRemaining > 0) {
                        handlerEntry.getStateEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    // Check for timeout
                    stateEvent = handlerEntry.getStateEvent();
                } catch (InterruptedException ie) {
                    stateEvent = handlerEntry.getStateEvent();
                    Log.debug(ENTNAME, "Unpause call interrupted");
                }
                handlerEntry.setWaitingForStateChange(false);
                // 4: error
                if (stateEvent == null || stateEvent.getState() == 4) {
                    // timeout on unpause
                    Log.info(ENTNAME, "Unpause timed out");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException(
                            "Unpause action failed, timeout while waiting for event");
                }

                // unpause succeeded
                handlerEntry.setStateEvent(null);
                Log.debug(ENTNAME, "Unpause success");
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(null);
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
            }
        }
    }

    /**
     * queue a setMediaTime action.
     * 
     * @param mediatime
     *            The new media-timestamp to which the InteractiveAudioPlayer should be set
     * @param id
     *            id of the InteractiveAudioPlayer to act upon
     * @param nativeCallback
     *            An optional NativeHandlerCallback that should be called at the end of the
     *            operation.
     * @return the timestamp to which the InteractiveAudioPlayer was set
     */
    public long setMediaTime(long mediatime, int id, NativeHandlerCallback nativeCallback)
            throws PlayerActionException {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (handlerEntry == null) {
            if (nativeCallback != null) {
                nativeCallback.onFailure();
            }
            // Invalid ID
            throw new PlayerActionException(
                    "SetMediaTime action failed, no handler with id " + id);
        }

        synchronized (handlerEntry.getPCELock()) {
            synchronized (handlerEntry.getPositionEventLock()) {
                // Clears a stale position event. Any position event arriving while waiting ends
                // the wait, whatever position it carries.
                handlerEntry.setPositionEvent(null);

                Log.debug(ENTNAME, "calling SetMediaTime, id " + id);
                int result = getNativeHandlerWrapper().nativeSetMediaTime(mediatime, id);
                if (result != 0) {
                    // setMediaTime failed
                    Log.debug(ENTNAME, "SetMediaTime failed: " + result);
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionFailedException(result, "SetMediaTime action failed");
                }

                // wait for the native call to complete
                InteractiveAudioPositionChangedNativeEvent posEvent;
                handlerEntry.setWaitingForPositionChange(true);
                try {
                    long now = System.currentTimeMillis();
                    long timeout = now + SETMEDIATIME_TIMEOUT;
                    long timeRemaining = timeout - now;
                    while (handlerEntry.getPositionEvent() == null && timeRemaining > 0) {
                        handlerEntry.getPositionEventLock().wait(timeRemaining);
                        now = System.currentTimeMillis();
                        timeRemaining = timeout - now;
                    }
                    posEvent = handlerEntry.getPositionEvent();
                } catch (InterruptedException ie) {
                    posEvent = handlerEntry.getPositionEvent();
                    Log.debug(ENTNAME, "SetMediaTime call interrupted");
                }

                handlerEntry.setWaitingForPositionChange(false);
                if (posEvent == null) {
                    // timeout on SetMediaTime call
                    Log.info(ENTNAME, "SetMediaTime timed out");
                    if (nativeCallback != null) {
                        nativeCallback.onFailure();
                    }
                    throw new PlayerActionTimedOutException(
                            "SetMediaTime action failed, timeout while waiting for event");
                }

                // setMediaTime success
                Log.debug(ENTNAME, "SetMediaTime success");
                posEvent = handlerEntry.getPositionEvent();
                handlerEntry.setPositionEvent(null);
                if (nativeCallback != null) {
                    nativeCallback.onSuccess(new Long(posEvent.getPosition()));
                }
                synchronized (queueLock) {
                    queueLocked = false;
                    queueLock.notifyAll();
                }
                // Returns the position reported by the native side, which may differ from
                // mediatime.
                return posEvent.getPosition();
            }
        }
    }

    /**
     * Event handler for rate changes. Generated by the PCE, due to calls from the NSAP, or due to
     * repositioning.
     * 
     * @param event
     *            The event indicating the rate-change
     */
    public void rateChanged(InteractiveAudioPlayerRateNativeEvent event) {
        Log.debug(ENTNAME, "rateChanged(event=" + event + ")");
        boolean notified = false;
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(event.getId());
        if (null == handlerEntry) {
            Log.debug(ENTNAME, "No HandlerEntry for id " + event.getId());
            return;
        }

        // Synchronize with SetRate action
        synchronized (handlerEntry.getRateEventLock()) {
            // In any case, store the new rate
            handlerEntry.setRate(event.getRate());
            // The rate is stored before the waiting check, so it is kept even for unexpected
            // changes; setRateInternal() compares against it.
            if (handlerEntry.isWaitingForRateChange()) {
                // some java code is waiting for the event.. so notify them
                notified = true;
                // queueLocked is raised while the rate event lock is still held, so the waiting
                // action thread cannot run yet. If it were raised after that lock was released,
                // the action could clear it first, and this thread would then wait for a clear
                // that never comes.
                synchronized (queueLock) {
                    queueLocked = true;
                }
                handlerEntry.setRateEvent(event);
                handlerEntry.getRateEventLock().notify();
            }
        }

        // The rate event lock was released before blocking here. The action thread's wait() must
        // reacquire that lock before it can return, so waiting on queueLock while still holding it
        // would deadlock both threads. This thread stays blocked until setRateInternal() clears
        // queueLocked after its callback has run, so the next native event is handled only once
        // that action is complete.
        if (notified) {
            // someone was waiting for, and notified of the rate change
            // wait for the SetRate() call to unlock the queue-lock
            synchronized (queueLock) {
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            // return
            return;
        }

        // If we get here, someone was not waiting
        synchronized (handlerEntry.getStateEventLock()) {
            // Check for pending pause (3 -> 2) or unpause (2 -> 3) operations
            if (handlerEntry.isWaitingForStateChange()
                    && ((handlerEntry.getState() == 3 && handlerEntry
                            .getWaitingForState() == 2) || (handlerEntry
                            .getState() == 2 && handlerEntry
                            .getWaitingForState() == 3))) {
                // A pending pause or unpause is only logged; the rate change is still forwarded to
                // the handler as unexpected.
                Log
                        .debug(ENTNAME,
                                "rateChanged(): pending (un)pause detected, will treated as unexpected");
            }
            // TODO Check if this should call pause/unpause instead
        }
        Log.debug(ENTNAME, "rateChanged(): handling unexpected rate change");
        handlerEntry.getHandler().rateChangedByNative(event.getRate());
        Log.debug(ENTNAME, "rateChanged(): done");

    }

    /**
     * Event handler for playerstate changes. Generated by the PCE, due to calls from the NSAP, or
     * due to repositioning.
     * 
     * @param event
     *            The event indicating the state-change
     */
    public void stateChanged(InteractiveAudioPlayerStateNativeEvent event) {
        Log.debug(ENTNAME, "stateChanged(event=" + event + ")");
        boolean notified = false;

        // First, Check if someone is waiting for Set-Source.
        synchronized (setSourceEventLock) {
            // Only state 1 for the id being set up completes setSource. The method returns below,
            // so this event does not update the entry's stored state.
            if (waitingForSetSource && waitingForId == event.getId() && event.getState() == 1) {

                // Notify a player that was waiting for SetSource
                notified = true;
                synchronized (queueLock) {
                    queueLocked = true;
                }
                setSourceEvent = event;
                setSourceEventLock.notify();
            }
        }

        if (notified) {
            // someone was waiting for, and notified of the source register
            // wait for the SetSource() call to unlock the queue-lock
            synchronized (queueLock) {
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            // return
            return;
        }

        // If we get here, someone was not waiting for set source

        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(event.getId());
        if (null == handlerEntry) {
            Log.debug(ENTNAME, "No HandlerEntry for id " + event.getId());
            return;
        }

        // Check if someone was waiting for state-change
        int previousState;
        synchronized (handlerEntry.getStateEventLock()) {
            previousState = handlerEntry.getState();
            // The state is recorded before anything else, so isPlaying() and isPaused() reflect it
            // even when nobody is waiting.
            handlerEntry.setState(event.getState());
            if (handlerEntry.isWaitingForStateChange()) {
                // If the state was updated to the error state (4): notify someone who was
                // waiting, and still handle it as an unexpected state change
                if (4 == event.getState()) {
                    // An error event ends any pending state wait but does not block this thread on
                    // queueLock. It then falls through to the unexpected-change handling, which
                    // closes the player. Every waiting action treats this event as a failure.
                    handlerEntry.setStateEvent(event);
                    handlerEntry.getStateEventLock().notify();
                }

                else if (handlerEntry.getWaitingForState() == event.getState()) {
                    Log.debug(ENTNAME, "stateChanged(): someone was waiting, they will be notified");
                    // Someone was waiting for a state-change, so update the event, and notify
                    // this person
                    notified = true;
                    // Raised under the state event lock before notify, for the same reason as in
                    // rateChanged().
                    synchronized (queueLock) {
                        queueLocked = true;
                    }
                    handlerEntry.setStateEvent(event);
                    handlerEntry.getStateEventLock().notify();
                } else {
                    // A state other than the awaited one keeps the wait running, and is also
                    // handled as unexpected below.
                    Log.debug(ENTNAME, "stateChanged(): someone is waiting for state "
                            + NativeHelper.getPlayerStateName(handlerEntry.getWaitingForState()));
                }
            }
        }

        if (notified) {
            // someone was waiting for, and notified of the state change
            // wait for the Play/Stop/Pause/etc. call to unlock the queue-lock
            synchronized (queueLock) {
                // Blocks this event thread until the action thread has run its callback and
                // cleared queueLocked.
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            // return
            return;
        }

        // If we get here, someone was not waiting

        /* If we get here we need to check with the handler if it was doing anything */
        Handler handler = handlerEntry.getHandler();
        // The state was already recorded above; only the report of this change is dropped.
        if (handler == null) {
            // Called on an inactive handler.
            Log.warning(ENTNAME, "stateChanged(): no active handler for unexpected state change");
            return;
        }

        Log.debug(ENTNAME, "stateChanged(): handling unexpected state change");
        switch (event.getState()) {
            // A close without a pending release removes the entry. Later actions on this id then
            // throw PlayerActionException, and later events are ignored.
            case 0:
                handler.stateChangedByNative(Handler.RELEASED);
                // We now assume the underlying PCE was released, and remove our handler entry
                removeHandlerEntry(event.getId());
                break;
            case 1:
                handler.stateChangedByNative(Handler.STOPPED);
                break;
            // A pause not requested through pause() is reported to the handler as a rate of 0.
            case 2:
                // Check if someone was trying to setRate(), but the PCE paused
                synchronized (handlerEntry.getRateEventLock()) {
                    if (handlerEntry.isWaitingForRateChange()) {
                        Log
                                .debug(ENTNAME,
                                        "stateChanged():  someone was waiting for rate change, but the PCE paused");
                        // Someone was waiting for a rate-change, but the player was paused
                        // instead. We will ignore it.
                    }
                }
                handler.rateChangedByNative(0.0f);
                break;
            case 3:
                // Leaving pause gives the handler back the last stored rate. Entering state 3 from
                // any other state is reported as a state change instead.
                if (previousState == 2) {
                    // Check if someone was trying to setRate(), but the PCE unpaused
                    synchronized (handlerEntry.getRateEventLock()) {
                        if (handlerEntry.isWaitingForRateChange()) {
                            Log
                                    .debug(ENTNAME,
                                            "stateChanged():  someone was waiting for rate change, but the PCE unpaused");
                            // Someone was waiting for a rate-change, but the player was unpaused
                            // instead. We will ignore it.
                        }
                    }
                    handler.rateChangedByNative(handlerEntry.getRate());
                } else {
                    Log.debug(ENTNAME, "stateChanged(): handling unexpected state change");
                    handler.stateChangedByNative(Handler.STARTED);
                }
                break;
            case 4:
                // The error should be displayed.
                Log.warning(ENTNAME, "stateChanged(): PCE error event, closing player");
                handler.closedByNative();
                break;
            default:
                break;
        }

        Log.debug(ENTNAME, "stateChanged(): done");

    }

    /**
     * Event handler for position changes.
     * 
     * @param event
     *            The event indicating the position-change
     */
    public void positionChanged(InteractiveAudioPositionChangedNativeEvent event) {
        Log.debug(ENTNAME, "positionChanged(event=" + event + ")");
        boolean notified = false;
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(event.getId());
        if (null == handlerEntry) {
            Log.debug(ENTNAME, "No HandlerEntry for id " + event.getId());
            return;
        }

        // Check if someone is waiting for setMediaTime
        synchronized (handlerEntry.getPositionEventLock()) {
            // Any position event counts, not only one matching the requested time.
            if (handlerEntry.isWaitingForPositionChange()) {
                Log.debug(ENTNAME, "positionChanged(): someone was waiting, they will be notified");
                // Someone was waiting for a position-change, so update the event, and notify this
                // person
                notified = true;
                synchronized (queueLock) {
                    queueLocked = true;
                }
                handlerEntry.setPositionEvent(event);
                handlerEntry.getPositionEventLock().notify();
            }
        }

        if (notified) {
            // someone was waiting for, and notified of the position change
            // wait for the SetMediaTime() call to unlock the queue-lock
            synchronized (queueLock) {
                while (queueLocked) {
                    try {
                        queueLock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            // return
            return;
        }

        // If we get here, someone was not waiting

        Log.debug(ENTNAME, "positionChanged(): handling unexpected position change");
        handlerEntry.getHandler().positionChangedByNative(event.getPosition());
        Log.debug(ENTNAME, "positionChanged(): done");
    }

    /**
     * Event handler for endOfMedia.
     * 
     * @param event
     *            The event indicating the end of the stream
     */
    public void endOfMedia(InteractiveAudioEndOfMediaNativeEvent event) {
        Log.debug(ENTNAME, "endOfMedia(event=" + event + ")");

        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(event.getId());
        if (null == handlerEntry) {
            Log.debug(ENTNAME, "No HandlerEntry for id " + event.getId());
            return;
        }

        // End of media never completes a pending action; it is always forwarded to the handler.
        Log.debug(ENTNAME, "endOfMedia(): handling unexpected end-of-media");
        handlerEntry.getHandler().endOfMediaFromNative();
        Log.debug(ENTNAME, "endOfMedia(): done");

    }

    /**
     * Function to check the real play-status based on the player-state
     * 
     * @param id
     *            The media-handle for the InteractiveAudioPlayer to check.
     * @return true if the InteractiveAudioPlayer is currently playing, false otherwise.
     */
    protected boolean isPlaying(int id) {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (null == handlerEntry) {
            Log.debug(ENTNAME, "isPaused: No Handler with id " + id);
            return false;
        }

        // Only state 3 counts as playing; an unknown id reads as false.
        if (handlerEntry.getState() == 3) {
            return true;
        }

        return false;
    }

    /**
     * Function to check the real play-status based on the player-state
     * 
     * @param id
     *            The media-handle for the InteractiveAudioPlayer to check.
     * @return true if the InteractiveAudioPlayer is currently paused, false otherwise.
     */
    protected boolean isPaused(int id) {
        InteractiveAudioHandlerEntry handlerEntry = getHandlerEntry(id);
        if (null == handlerEntry) {
            Log.debug(ENTNAME, "isPaused: No Handler with id " + id);
            return false;
        }

        // Only state 2 counts as paused; an unknown id reads as false.
        if (handlerEntry.getState() == 2) {
            return true;
        }

        return false;
    }

    /**
     * Function to get the HandlerEntry associated with the InteractiveAudioPlayer (= (own id of)
     * PCE InteractiveAudioPlayer) Returns null if there is no Handler entry for the given id
     */
    protected InteractiveAudioHandlerEntry getHandlerEntry(int id) {

        synchronized (handlersLock) {
            // Keys are boxed ids compared by value, so a new Integer finds the stored entry.
            // Returns null for an unknown id.
            return (InteractiveAudioHandlerEntry) handlers.get(new Integer(id));
        }

    }

    /**
     * Function to create a HandlerEntry for the given InteractiveAudioPlayer id (= own id of PCE
     * InteractiveAudioPlayer).
     * 
     * @param id
     *            The own id of the PCE InteractiveAudioPlayer (media handle in handler-layer)
     * @param handler
     *            The Handler used for the set source and play actions
     */
    protected void addHandlerEntry(int id, Handler handler) {
        synchronized (handlersLock) {
            // A duplicate id replaces the existing entry, together with its state and pending
            // events.
            handlers.put(new Integer(id), new InteractiveAudioHandlerEntry(handler));
        }
    }

    /**
     * Function to remove the HandlerEntry for the given id (= own id of PCE InteractiveAudioPlayer)
     */
    protected void removeHandlerEntry(int id) {
        synchronized (handlersLock) {
            handlers.remove(new Integer(id));
        }
    }

    /**
     * Returns the wrapper through which the native calls are made.
     */
    protected NativeHandlerWrapper getNativeHandlerWrapper() {
        // Every action makes its native calls through this method, so a subclass can route them
        // elsewhere.
        return this;
    }

    /**
     * function to reset the handler map of this NativeHandler.
     */
    public void resetState() {
        // Replaces the map rather than clearing it. Ids registered before are no longer found, so
        // later actions on them throw and their events are ignored.
        synchronized (handlersLock) {
            handlers = new HashMap();
        }
    }

    /**
     * Native call for SetSource, which will register a new InteractiveAudio player. Called via the
     * synchronized setSource java method.
     * 
     * @param startTime
     *            the start position.
     * @param duration
     *            The duration of the audio stream
     * @param enableLoop
     *            true if the stream should be looped
     * @param samplingFrequency
     *            the mediaService SamplingFrequency indicating the frequency of the stream (8kHz,
     *            44.1kHz, etc.)
     * @param samplingFormat
     *            one of the constants from Stream indicating the format of the stream (like, mono,
     *            stereo)
     * @return the id (playlist id == own id of PCE Interactive Audio Player), negative on failure
     */
    native public int nativeSetSource(long startTime, long duration, boolean enableLoop,
            int samplingFrequency, int samplingFormat);

    /**
     * Native call for Play, which starts the stream in the InteractiveAudioPlayer. Called via the
     * synchronized play java method.
     * 
     * @param id
     *            The own id (= MediaHandle) of the InteractiveAudioPlayer
     * @return 0 if the action was queued successfully, non-zero otherwise.
     */

    native public int nativePlay(int id);

    /**
     * Native call for Stop, which stops the stream in the InteractiveAudioPlayer.
     * <p>
     * Called via the synchronized stop java method.
     * 
     * @param id
     *            The own id (= MediaHandle) of the InteractiveAudioPlayer
     * @return 0 if the action was queued successfully, non-zero otherwise.
     */
    native public int nativeStop(int id);

    /**
     * Native call for Release, which releases the InteractiveAudioPlayer.
     * <p>
     * Called via the synchronized release java method.
     * 
     * @param id
     *            The own id (= MediaHandle) of the InteractiveAudioPlayer
     * @return 0 if the action was queued successfully, non-zero otherwise.
     */
    native public int nativeRelease(int id);

    /**
     * Native call for pause, which stops playing audio, but keeps the player alive.
     * <p>
     * Called via the synchronized pause java method.
     * 
     * @param id
     *            The own id (= MediaHandle) of the InteractiveAudioPlayer
     * @return 0 if the action was queued successfully, non-zero otherwise.
     */
    native public int nativePause(int id);

    /**
     * Native call for unpause, which resumes paused audio-playing.
     * <p>
     * Called via the synchronized unpause java method.
     * 
     * @param id
     *            The own id (= MediaHandle) of the InteractiveAudioPlayer
     * @return 0 if the action was queued successfully, non-zero otherwise.
     */
    native public int nativeUnpause(int id);

    /**
     * Native call for setMediaTime, which tries to jump to a new time or position.
     * <p>
     * Called via the synchronized setMediaTime java method.
     * 
     * @param mediatime
     *            The new media timestamp where the InteractiveAudioPlayer should be set to.
     * @param id
     *            The own id (= MediaHandle) of the InteractiveAudioPlayer
     * @return 0 if the action was queued successfully, non-zero otherwise.
     */
    native public int nativeSetMediaTime(long mediatime, int id);

    /**
     * native call for setRate for Interactive Audio. Called via the synchronized setRate java
     * method.
     * 
     * @param newRate
     *            the rate to set
     * @param id
     *            the media-handle to set the rate on
     * @return 0 if the rate was queued, non-zero otherwise
     */
    native public int nativeSetRate(float newRate, int id);

    /**
     * Native call for getClosestRate for Interactive Audio.
     * 
     * @param rate
     *            the rate for which the closest supported is requested
     * @return the closest supported rate
     */
    native public float nativeGetClosestRate(float rate);

}
