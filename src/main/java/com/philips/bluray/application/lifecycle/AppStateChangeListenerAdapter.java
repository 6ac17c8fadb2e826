/*
 * Casts the generic listener and event to the application-state types and calls stateChange, so a
 * generic listener manager can deliver state changes.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.util.listener.ListenerAdapter;

import java.util.EventListener;
import java.util.EventObject;

import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;

/** Delivers AppStateChangeEvents to AppStateChangeEventListeners. */
class AppStateChangeListenerAdapter implements ListenerAdapter {
	/**
	 * A listener or event of another type throws ClassCastException.
	 */
	public void transmitEvent(EventListener listener, EventObject event) {
		((AppStateChangeEventListener) listener).stateChange((AppStateChangeEvent) event);
	}
}
