package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;
import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the listeners for the firmware's playback-mark event ("misc_playbackMark playListId
 * markId"), which is enabled when the factory is first used. Listeners are called on the
 * firmware's thread.
 */
public final class PlaybackMarkListenerManagerFactory extends NativeEventHandler implements ListenerAdapter {
	public static final String EVENT_NAME = "misc_playbackMark";

	private static PlaybackMarkListenerManagerFactory instance;

	private PlaybackMarkListenerManagerFactory() {
		setListenerManager(new PlainListenerManager(this));
	}

	public static synchronized PlaybackMarkListenerManagerFactory getInstance() {
		if (instance == null) {
			instance = new PlaybackMarkListenerManagerFactory();
			instance.enableEvent();
		}
		return instance;
	}

	protected String getNativeEventName() {
		return EVENT_NAME;
	}

	/**
	 * Called by the firmware when playback reaches a mark.
	 */
	public void postEvent(int playListId, int markId) {
		getListenerManager().dispatchEvent(new PlaybackMarkNativeEvent(this, playListId, markId));
	}

	public void transmitEvent(EventListener listener, EventObject event) {
		((PlaybackMarkNativeEventListener)listener).markReached((PlaybackMarkNativeEvent)event);
	}
}
