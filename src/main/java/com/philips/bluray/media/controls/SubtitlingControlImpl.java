/*
 * Exposes subtitle selection and status for one playback handler. Language and stream queries read
 * the current title components, filtered to subtitle streams. Selection, on/off state, PiP mode
 * and text style go to native calls, and the negative result codes of those calls become the
 * interface's exceptions. On/off, PiP mode and user style are read from player status registers
 * through bit masks. Native subtitle-available and media-select events arrive through two shared
 * listener managers and are re-dispatched as subtitle events, internal listeners first, then xlet
 * listeners. Registration with the native managers is guarded by one lock and follows both the
 * xlet listener count and controller transitions; destroy nulls every manager, so listener methods
 * must not be called after it.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;
import javax.tv.service.navigation.StreamType;

import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.TextSubtitleNotAvailableException;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.CodingType;
import org.bluray.ti.TitleComponent;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.NotAuthorizedException;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleListener;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;

/**
 * Title: SubtitlingControlImpl
 * Description: Class get/set Subtitling Stream, selection, style.
 */

public class SubtitlingControlImpl extends GenericControl implements SubtitlingControl,
        SubtitleAvailableNativeEventListener, MediaSelectNativeEventListener,
        ListenerAdapter, ControllerListener {

    /**
     * Holds application SubtitleListeners; built with this object as adapter, so delivery goes
     * through transmitEvent.
     */
    private ListenerManager xletListenerManager = null;
    /**
     * Obtained from a singleton factory, so this manager is shared; this control registers itself
     * here only while it needs native subtitle-available events.
     */
    private ListenerManager nativeSubtitleAvailableListenerManager = null;
    /**
     * Shared manager for native media-select events, registered and unregistered together with the
     * subtitle-available manager.
     */
    private ListenerManager nativeMediaSelectListenerManager = null;
    /**
     * Internal listeners, also delivered through transmitEvent; they get each event before xlet
     * listeners do.
     */
    private ListenerManager internalListenerManager = null;

    /**
     * Serializes native registration changes among add/removeSubtitleListener, controllerUpdate
     * and destroy.
     */
    private final Object listenerLock = new Object();
    private final String ENTNAME = this.getClass().getName();

    /**
     * Top bit of register 2, tested by isSubtitlingOn.
     */
    private static final int MASK_DISP_S_FLAG = 0x80000000;
    /**
     * Next-highest bit of register 2, tested by isPipSubtitleMode.
     */
    private static final int MASK_PIP_STN = 0x40000000;
    /**
     * Low byte of register 12; the value 0xFF, all bits set, is treated by getSubtitleStyle as no
     * user style selected.
     */
    private static final int MASK_USERSTYLE_NUMBER = 0x000000FF;

    /**
     * Codes returned by nativeGetSubtitlingType; getCurrentSubtitleType maps 1 and 2 to CodingType
     * values and any other code to null.
     */
    private static final int PRESENTATION_GRAPHICS = 1;
    private static final int TEXT_SUBTITLE = 2;

    /**
     * Only media-select events carrying this number are handled by mediaChange as subtitle
     * changes.
     */
    private static final int NATIVE_STREAM_TYPE_P = 4;

    /**
     * Tolerance for comparing the playback rate to 1.0; at rate 2.0 the difference is 1.0, above
     * 0.0001, so native subtitle events are dropped.
     */
    private static final double OFFSET = 0.0001;

    /**
     * Registers only as a controller listener here; native event registration waits until a
     * subtitle listener is added or a transition finds the player active.
     */
    public SubtitlingControlImpl(Handler handler) {
        super(handler);
        nativeSubtitleAvailableListenerManager = SubtitleAvailableListenerManagerFactory
                .getInstance().getListenerManager();
        nativeMediaSelectListenerManager = MediaSelectListenerManagerFactory.getInstance()
                .getListenerManager();
        internalListenerManager = new PlainListenerManager(this);
        xletListenerManager = new CleanListenerManager(this);
        handler.addInternalControllerListener(this);
    }

    public boolean isPipSubtitleMode() {
        return (RegisterAccess.getInstance().getPSR(2) & MASK_PIP_STN) != 0;
    }

    /**
     * Returns the requested mode as given, whatever nativeSetSubtitlingMode reports.
     */
    public boolean setPipSubtitleMode(boolean mode) {
        nativeSetSubtitlingMode(mode);

        return mode;
    }

    /**
     * Collects distinct, non-empty languages in component order; null and empty languages are
     * skipped.
     */
    public String[] listAvailableLanguages() {
        Vector languages = new Vector();

        for (Iterator it = getSubtitleComponents().iterator(); it.hasNext();) {
            TitleComponent component = (TitleComponent) it.next();
            String language = component.getAssociatedLanguage();

            if (language != null && language.length() != 0 && !languages.contains(language)) {
                languages.add(language);
            }
        }

        return (String[]) languages.toArray(new String[languages.size()]);
    }

    /**
     * The first component whose language matches and whose stream selection succeeds wins; a
     * StreamNotAvailableException moves on to the next matching component. If none succeeds,
     * LanguageNotAvailableException is thrown.
     */
    public void selectLanguage(String language) throws LanguageNotAvailableException,
            NotAuthorizedException {
        for (Iterator it = getSubtitleComponents().iterator(); it.hasNext();) {
            TitleComponent component = (TitleComponent) it.next();

            if (component.getAssociatedLanguage().equals(language)) {
                try {
                    selectStreamNumber(component.getStreamNumber());
                    Log.info(this.ENTNAME, "Selected subtitling language " + language);
                    return;
                } catch (StreamNotAvailableException e) {
                    continue;
                }
            }
        }

        throw new LanguageNotAvailableException("Language not found in the current service list");
    }

    public String getCurrentLanguage() {
        int streamNumber = getCurrentStreamNumber();

        // A number outside 1..255 means no stream is selected, giving null. A valid number with no
        // matching component falls through to the empty string, so callers can tell the two cases
        // apart.
        if (streamNumber < 1 || streamNumber > 255) {
            return null;
        }

        for (Iterator it = getSubtitleComponents().iterator(); it.hasNext();) {
            TitleComponent component = (TitleComponent) it.next();

            if (component.getStreamNumber() == streamNumber) {
                return component.getAssociatedLanguage();
            }
        }

        return ""; // Stream has no language
    }

    public String selectDefaultLanguage() throws NotAuthorizedException {
        // Any nonzero native result is reported as a lack of authorization. On success the result
        // comes from getCurrentLanguage, so it can still be null or empty.
        if (nativeSetDefaultSubtitlingLanguage() != 0) {
            throw new NotAuthorizedException("No authorization to complete this function");
        }
        Log.info(this.ENTNAME, "Selected the default subtitling language ");

        return getCurrentLanguage();
    }

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
        // Only -994 is mapped to an exception; every other native result is treated as success.
        if (nativeSetSubtitlingStream(streamNumber) == -994) {
            throw new StreamNotAvailableException(
                    "The requested stream is not available");
        }
        Log.info(this.ENTNAME, "Selected subtitling stream " + streamNumber);
        Log.info(this.ENTNAME, "Sleep in selectStreamNumber started ");
        Log.info(this.ENTNAME, "Sleep in selectStreamNumber finished ");
    }

    /**
     * Returns the distinct stream numbers in component order; components with streams 1, 2 and 1
     * yield [1, 2].
     */
    public int[] listAvailableStreamNumbers() {
        Vector v = new Vector();

        for (Iterator it = getSubtitleComponents().iterator(); it.hasNext();) {
            TitleComponent component = (TitleComponent) it.next();
            Integer streamNumber = new Integer(component.getStreamNumber());

            if (!v.contains(streamNumber)) {
                v.add(streamNumber);
            }
        }

        Enumeration e = v.elements();
        int[] streamNumbers = new int[v.size()];

        for (int index = 0; e.hasMoreElements(); index++) {
            Integer streamNumber = (Integer) e.nextElement();

            streamNumbers[index] = streamNumber.intValue();
        }
        return streamNumbers;
    }

    public int getCurrentStreamNumber() {
        return SIUtil.getInstance().getCurrentSubtitlingStreamId();
    }

    public void selectSubtitle(int subtitleNum) throws StreamNotAvailableException {
        // Not supported.
    }

    public void setSubtitleStyle(int styleNum) throws TextSubtitleNotAvailableException,
            SubtitleStyleNotAvailableException {
        Log.info(this.ENTNAME, "setSubtitleStyle entered :  " + styleNum);

        // -993 means the current subtitle is not text-based and -992 means the style is
        // unavailable; any other result is logged as success.
        int result = nativeSetSubtitlingStyle(styleNum);
        if (result == -993) {
            throw new TextSubtitleNotAvailableException(
                    "The requested subtitle style is not TextSubtitle");
        }
        if (result == -992) {
            throw new SubtitleStyleNotAvailableException("The subtitle style is not available");
        }

        Log.info(this.ENTNAME, "Selected subtitling style " + styleNum);
    }

    public CodingType getCurrentSubtitleType() {
        Log.info(this.ENTNAME, "Sleep in getCurrentSubtitleType started ");
        Log.info(this.ENTNAME, "Sleep in getCurrentSubtitleType finished ");

        int type = nativeGetSubtitlingType();
        if (type == PRESENTATION_GRAPHICS) {
            return CodingType.PRESENTATION_GRAPHICS;
        } else if (type == TEXT_SUBTITLE) {
            return CodingType.TEXT_SUBTITLE;
        }
        return null;
    }

    public int getSubtitleStyle() throws TextSubtitleNotAvailableException,
            SubtitleStyleNotAvailableException {

        CodingType subType = getCurrentSubtitleType();
        // Checks the coding type before the register, so a presentation-graphics subtitle always
        // gets TextSubtitleNotAvailableException, whatever the style byte is.
        if (subType != CodingType.TEXT_SUBTITLE) {
            throw new TextSubtitleNotAvailableException(
                    "The current subtitle style is not TextSubtitle");
        }

        int streamStyle = getUserStyleNumber();
        // Worked values: a low byte of 0x07 returns 7; 0xFF means nothing is selected; 0x00 or
        // 0x1A falls outside 1..25 and is rejected as invalid.
        if (streamStyle == MASK_USERSTYLE_NUMBER) {
            // no user style selected
            throw new SubtitleStyleNotAvailableException(
                    "The subtitle style is not available or selected.");
        } else if ((streamStyle < 1) || (streamStyle > 25)) {
            throw new SubtitleStyleNotAvailableException(
                    "The current subtitle style is not valid");
        } else {
            return streamStyle;
        }
    }

    int getUserStyleNumber() {
        return RegisterAccess.getInstance().getPSR(12) & MASK_USERSTYLE_NUMBER;
    }

    public boolean isSubtitlingOn() {
        // Reports off while the player is not started, whatever the register holds.
        if (!isPlayerStarted()) {
            return false;
        }

        return (RegisterAccess.getInstance().getPSR(2) & MASK_DISP_S_FLAG) != 0;
    }

    /**
     * sets subtitling on/off
     *
     * @param value
     *        value to set subtitling true/false
     * @return the subtitling state before the call
     */
    public boolean setSubtitling(boolean value) {
        Log.info(this.ENTNAME, "Someone tries to set subtitling on");
        // When the player is not started this returns false without calling native code, so the
        // requested state is not applied.
        if (!isPlayerStarted()) {
            Log.info(this.ENTNAME, "but the player was not yet started");
            return false;
        }
        // Captured before the native call so that the return value is the state before the change.
        boolean retVal = isSubtitlingOn();

        nativeSetSubtitlingState(value);
        if (value) {
            Log.info(this.ENTNAME, "Subtitling is turned ON");
        } else {
            Log.info(this.ENTNAME, "Subtitling is turned OFF");
        }
        return retVal;
    }

    public void addSubtitleListener(SubtitleListener listener) {
        synchronized (listenerLock) {
            // Each add also registers this object again with both native managers, so native
            // events flow as soon as an xlet listener exists.
            xletListenerManager.addListener(listener);

            nativeSubtitleAvailableListenerManager.addListener(this);
            nativeMediaSelectListenerManager.addListener(this);
        }
    }

    public void removeSubtitleListener(SubtitleListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
            // Native registration is dropped only when the last xlet listener is gone; internal
            // listeners alone do not keep it.
            if (!xletListenerManager.hasListeners()) {
                nativeSubtitleAvailableListenerManager.removeListener(this);
                nativeMediaSelectListenerManager.removeListener(this);
            }
        }
    }

    public void addInternalSubtitleListener(SubtitleListener listener) {
        // The null check keeps calls made after destroy from failing.
        if (internalListenerManager != null) {
            internalListenerManager.addListener(listener);
        }
    }

    public void removeInternalSubtitleListener(SubtitleListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.removeListener(listener);
        }
    }

    /**
     * An event observed.
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((SubtitleListener) listener).subtitleStatusChanged(event);
    }

    /**
     * The multiplex contains subtitles.
     */
    public void subtitleAvailable(SubtitleAvailableNativeEvent event) {
        // Detect fast forward/backward
        if (Math.abs(getController().getRate() - 1f) > OFFSET) {
            // Any rate other than 1.0, such as fast forward or rewind, suppresses the event for
            // both listener groups.
            return;
        }
        // Internal listeners are notified before xlet listeners, each group with its own event
        // object.
        internalListenerManager.dispatchEvent(new SubtitleAvailableEvent(this));
        xletListenerManager.dispatchEvent(new SubtitleAvailableEvent(this));
    }

    /**
     * The multiplex does not contain subtitles.
     */
    public void subtitleNotAvailable(SubtitleNotAvailableNativeEvent event) {
        // Detect fast forward/backward
        if (Math.abs(getController().getRate() - 1f) > OFFSET) {
            // Same rate check as subtitleAvailable, so availability changes during trick play are
            // never reported.
            return;
        }
        internalListenerManager.dispatchEvent(new SubtitleNotAvailableEvent(this));
        xletListenerManager.dispatchEvent(new SubtitleNotAvailableEvent(this));
    }

    public void mediaChange(MediaSelectNativeEvent event) {
        // Events for other stream types are ignored; the state flag chooses between selected
        // (true) and not selected (false).
        if (event.getStreamNumber() == NATIVE_STREAM_TYPE_P) {
            if (event.getState()) {
                internalListenerManager.dispatchEvent(new SubtitleSelectedEvent(this));
                xletListenerManager.dispatchEvent(new SubtitleSelectedEvent(this));
            } else {
                internalListenerManager.dispatchEvent(new SubtitleNotSelectedEvent(this));
                xletListenerManager.dispatchEvent(new SubtitleNotSelectedEvent(this));
            }
        }
    }

    /**
     * Listen for controller transitions. If the player is active, register
     * for native events; otherwise unregister from them.
     */
    public void controllerUpdate(ControllerEvent event) {
        // Only transitions matter. An inactive player unregisters this object even while xlet
        // listeners exist; the next transition to an active state registers it again.
        if (event instanceof TransitionEvent) {
            // depending on the new state, enable or disable the internal native
            // listener managers
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    nativeSubtitleAvailableListenerManager.addListener(this);
                    nativeMediaSelectListenerManager.addListener(this);
                } else {
                    // Removal is attempted only when the shared manager has listeners at all.
                    if (nativeSubtitleAvailableListenerManager.hasListeners()) {
                        nativeSubtitleAvailableListenerManager.removeListener(this);
                    }
                    if (nativeMediaSelectListenerManager.hasListeners()) {
                        nativeMediaSelectListenerManager.removeListener(this);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh list from the current title components on each call, keeping only subtitle
     * stream types; every language and stream query goes through here.
     */
    List getSubtitleComponents() {
        List subtitleComponents = new ArrayList();

        for (Iterator it = SIUtil.getInstance().getCurrentTitleComponents().iterator(); it
                .hasNext();) {
            TitleComponent component = (TitleComponent) it.next();

            if (component.getStreamType() == StreamType.SUBTITLES) {
                subtitleComponents.add(component);
            }
        }
        return subtitleComponents;
    }

    public void destroy() {
        synchronized (listenerLock) {
            // Controller events are stopped first so that no transition can re-register this
            // object while the managers are being cleared and nulled.
            getController().removeInternalControllerListener(this);
            internalListenerManager.removeListeners();
            xletListenerManager.removeListeners();
            nativeSubtitleAvailableListenerManager.removeListener(this);
            nativeMediaSelectListenerManager.removeListener(this);
            internalListenerManager = null;
            xletListenerManager = null;
            nativeSubtitleAvailableListenerManager = null;
            nativeMediaSelectListenerManager = null;
        }
    }

    /**
     * Native entry points; the Java methods above interpret their integer results.
     */
    native int nativeSetSubtitlingStream(int streamNumber);

    native int nativeSetDefaultSubtitlingLanguage();

    native int nativeSetSubtitlingState(boolean value);

    native int nativeSetSubtitlingMode(boolean value);

    native int nativeSetSubtitlingStyle(int styleNumber);

    native int nativeGetSubtitlingType();
}
