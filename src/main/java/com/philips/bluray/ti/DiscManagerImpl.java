package com.philips.bluray.ti;

import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;

/** The disc the firmware reports in the player; tells listeners of inserts and ejects. */
public class DiscManagerImpl extends DiscManager implements ListenerAdapter {
	private static DiscManagerImpl instance;

	private final ListenerManager listeners = new CleanListenerManager(this);

	private DiscManagerImpl() {
	}

	public static synchronized DiscManagerImpl getInstance() {
		if (instance == null) {
			instance = new DiscManagerImpl();
		}
		return instance;
	}

	/** The id of the disc in the player (32 hex digits), or null when there is none. */
	public String getCurrentDiscId() {
		return nGetDiscId();
	}

	public Disc getCurrentDisc() {
		final String id = getCurrentDiscId();
		if (id == null) {
			return null;
		}
		return new Disc() {
			public String getId() {
				return id;
			}
		};
	}

	public void addDiscStatusEventListener(DiscStatusListener listener) {
		listeners.addListener(listener);
	}

	public void removeDiscStatusEventListener(DiscStatusListener listener) {
		listeners.removeListener(listener);
	}

	/** Sends an insert or eject event to the listeners. */
	public void receiveEvent(DiscStatusEvent event) {
		listeners.dispatchEvent(event);
	}

	public void transmitEvent(EventListener listener, EventObject event) {
		((DiscStatusListener) listener).receiveDiscStatusEvent((DiscStatusEvent) event);
	}

	private static native String nGetDiscId();
}
