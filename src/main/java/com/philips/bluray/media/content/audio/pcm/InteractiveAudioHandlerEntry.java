/*
 * A mutable record that NativeHandler keeps for one firmware sound player, looked up by player id
 * as Handler.owns does. It pairs the owning Handler with the player's last state and rate. It
 * holds the latest state, rate and position events, and records whether an action is waiting for a
 * change and which state it expects. The getters and setters do no locking of their own. The
 * separate lock objects are handed out so that callers can synchronize on them.
 */
package com.philips.bluray.media.content.audio.pcm;

/**
 * What NativeHandler keeps for one firmware sound player: its handler, last known state and
 * rate, the event a waiting action gets, and what that action waits for.
 */
public class InteractiveAudioHandlerEntry {

    private final Handler handler;
    /**
     * Four distinct lock objects let callers guard state, rate, position and the remaining data
     * separately. This class never synchronizes on any of them itself.
     */
    private final Object pceLock = new Object();
    private final Object stateEventLock = new Object();
    private final Object rateEventLock = new Object();
    private final Object positionEventLock = new Object();

    /**
     * The state starts at 1 and the rate at normal speed, 1.0, until a setter records what the
     * firmware reports.
     */
    private int state = 1;
    private float rate = 1.0f;
    private InteractiveAudioPlayerStateNativeEvent stateEvent;
    private InteractiveAudioPlayerRateNativeEvent rateEvent;
    private InteractiveAudioPositionChangedNativeEvent positionEvent;
    /**
     * These fields are neither volatile nor guarded here. Another thread sees an update reliably
     * only if it synchronizes on the same lock the writer used.
     */
    private boolean waitingForStateChange, waitingForRateChange, waitingForPositionChange;
    /**
     * The state code that a waiting action expects. It is set together with waitingForStateChange.
     */
    private int waitingForState;

    public InteractiveAudioHandlerEntry(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public Object getPCELock() {
        return pceLock;
    }

    public Object getStateEventLock() {
        return stateEventLock;
    }

    public Object getRateEventLock() {
        return rateEventLock;
    }

    public Object getPositionEventLock() {
        return positionEventLock;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public InteractiveAudioPlayerStateNativeEvent getStateEvent() {
        return stateEvent;
    }

    public void setStateEvent(InteractiveAudioPlayerStateNativeEvent event) {
        stateEvent = event;
    }

    public InteractiveAudioPlayerRateNativeEvent getRateEvent() {
        return rateEvent;
    }

    public void setRateEvent(InteractiveAudioPlayerRateNativeEvent event) {
        rateEvent = event;
    }

    public InteractiveAudioPositionChangedNativeEvent getPositionEvent() {
        return positionEvent;
    }

    public void setPositionEvent(InteractiveAudioPositionChangedNativeEvent event) {
        positionEvent = event;
    }

    public boolean isWaitingForStateChange() {
        return waitingForStateChange;
    }

    public void setWaitingForStateChange(boolean waiting) {
        waitingForStateChange = waiting;
    }

    public int getWaitingForState() {
        return waitingForState;
    }

    public void setWaitingForState(int state) {
        waitingForState = state;
    }

    public boolean isWaitingForRateChange() {
        return waitingForRateChange;
    }

    public void setWaitingForRateChange(boolean waiting) {
        waitingForRateChange = waiting;
    }

    public boolean isWaitingForPositionChange() {
        return waitingForPositionChange;
    }

    public void setWaitingForPositionChange(boolean waiting) {
        waitingForPositionChange = waiting;
    }
}
