package com.philips.bluray.application.lifecycle;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;
import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Owns the handler of the firmware's lifecycle event "misc_jpiCommand" and the listener manager
 * its events are dispatched through (on the posting thread).
 */
public final class JPIListenerManagerFactory extends NativeEventHandler implements ListenerAdapter {

	/** Name of the native lifecycle event; the firmware posts (command, title, restart, bdjo). */
	public static final String EVENT_NAME = "misc_jpiCommand";

	private static JPIListenerManagerFactory instance;

	private JPIListenerManagerFactory() {
		setListenerManager(new PlainListenerManager(this));
		enableEvent();
	}

	public static synchronized JPIListenerManagerFactory getInstance() {
		if (instance == null) {
			instance = new JPIListenerManagerFactory();
		}
		return instance;
	}

	protected String getNativeEventName() {
		return EVENT_NAME;
	}

	/** Called by the firmware for each lifecycle command. */
	public void postEvent(int command, int titleNumber, boolean restart, int bdjo) {
		getListenerManager().dispatchEvent(new JPINativeEvent(this, command, titleNumber, restart, bdjo));
	}

	public void transmitEvent(EventListener listener, EventObject event) {
		((JPINativeEventListener) listener).jpiCommand((JPINativeEvent) event);
	}
}
