/*
 * Turns requests to be told when media time reaches a given point into native registrations, each
 * under a fresh numeric id, and keeps the listener, application id and time for each id in a
 * cache. The native layer reports back through receiveMediaTimeEvent, where the id is looked up
 * and the listener is called. controllerUpdate tracks the player: a deallocation remembers the
 * current playlist id, and the next completed prefetch either re-registers every cached request or
 * drops them all. A disposer registered with ResourceRegistry removes single entries, and destroy
 * unregisters and empties the cache.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaNativeLayer;
import com.philips.bluray.ti.PlayListImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;
import com.philips.util.listener.ListenerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.TransitionEvent;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import org.bluray.ti.PlayList;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

public class MediaTimeEventControlImpl extends GenericControl
	implements MediaTimeEventControl, MediaTimeNativeEventListener, ControllerListener
{
	/**
	 * Shared by all instances and changed only under lock; it is incremented before use, so the
	 * first id is 1 and ids never repeat across instances.
	 */
	private static int listenerCounter = 0;

	/**
	 * Class-wide lock for the id counter and the disabled check; cacheLock is per instance and
	 * guards only the map, and where both are held, lock is taken first.
	 */
	private static final Object lock = new Object();

	/*package private*/ final Object cacheLock = new Object();

	/*package private*/ Map cache = new HashMap();

	private PlayList currentPlayList = null;

	/**
	 * Tolerance for comparing the playback rate with 1.0.
	 */
	private static final double OFFSET = 0.0001;

	private boolean disabled = false;
	private boolean beenDeallocated = false;

	private int oldPlayListId = 0;

	static final class CacheObject
	{
		private final MediaTimeEventListener listener;

		private final int appId;

		private final long eventTime;

		CacheObject(MediaTimeEventListener listener, int appId, long eventTime)
		{
			this.listener = listener;
			this.appId = appId;
			this.eventTime = eventTime;
		}

		public int getAppId()
		{
			return appId;
		}

		public MediaTimeEventListener getListener()
		{
			return listener;
		}

		public long getEventTime()
		{
			return eventTime;
		}
	}

	/**
	 * Called by the registry with the Integer key given at registration; it removes just that
	 * entry.
	 */
	private Disposer disposer = new Disposer()
	{
		public void dispose(Object obj)
		{
			Integer key = (Integer)obj;
			synchronized (cacheLock)
			{
				cache.remove(key);
			}
		}
	};

	public MediaTimeEventControlImpl(Handler handler)
	{
		super(handler);
		// Registers both for player state events and for native media time events.
		handler.addInternalControllerListener(this);

		MediaTimeListenerManagerFactory.getInstance().getListenerManager().addListener(this);
	}

	public void notifyWhen(MediaTimeEventListener listener, long nanos)
	{
		notifyWhen(listener, nanos, 0);
	}

	public void notifyWhen(MediaTimeEventListener listener, long nanos, int appId)
	{
		synchronized (lock)
		{
			// The playlist is resolved only while currentPlayList is null, so after a disable all
			// later requests are dropped silently until a deallocation resets it.
			checkForDisablingMediaTimeEvents();
			if (!disabled)
			{
				listenerCounter++;

				// The entry is cached before the native registration, so an event that fires at
				// once still finds it.
				storeInCache(listenerCounter, listener, appId, nanos);
				// Nanoseconds are truncated to milliseconds, e.g. 1,999,999 ns becomes 1 ms.
				MediaNativeLayer.registerMediaTimeEvent(listenerCounter, nanosToMillis(nanos));
			}
		}
	}

	public void receiveMediaTimeEvent(MediaTimeNativeEvent evt)
	{
		// Events are ignored unless the rate is within 0.0001 of 1.0, so playback at 2.0 or a
		// pause at 0.0 delivers nothing.
		if (Math.abs(getController().getRate() - 1.0F) > OFFSET)
			return;

		// Unknown ids, removed by the disposer or a cache clear, are ignored; a delivered entry
		// stays cached so it can be registered again after a prefetch.
		CacheObject value = getFromCache(evt.getId());
		if (value != null)
		{
			value.getListener().receiveMediaTimeEvent(
				new MediaTimeEvent(this, millisToNanos(evt.getEventTime()), value.getAppId()));
		}
	}

	public void controllerUpdate(ControllerEvent event)
	{
		ListenerManager listenerManager
			= MediaTimeListenerManagerFactory.getInstance().getListenerManager();
		if (event instanceof DeallocateEvent)
		{
			// Only acts when a playlist had been resolved; its id is kept for the comparison after
			// the next prefetch.
			if (currentPlayList != null)
			{
				oldPlayListId = currentPlayList.getId();
				currentPlayList = null;
				disabled = false;
				beenDeallocated = true;
			}
		}
		else if (event instanceof PrefetchCompleteEvent)
		{
			if (beenDeallocated)
			{
				int currentListId = SIUtil.getInstance().getCurrentPlayListId();
				// Same playlist after a prefetch re-registers every cached id with its original
				// time. A different playlist drops all cached requests. The cache is walked under
				// cacheLock (taken after lock, as notifyWhen does), since the registry's disposer
				// and notifyWhen change it from other threads.
				synchronized (lock)
				{
					synchronized (cacheLock)
					{
						if (currentListId == oldPlayListId)
						{
							Iterator iter = cache.keySet().iterator();
							while (iter.hasNext())
							{
								Integer key = (Integer) iter.next();
								CacheObject value = getFromCache(key.intValue());
								if (value != null)
								{
									MediaNativeLayer.registerMediaTimeEvent(key.intValue(),
									                                        nanosToMillis(value.getEventTime()));
								}
							}
						}
						else
						{
							for (Iterator iter = cache.keySet().iterator(); iter.hasNext();)
								ResourceRegistry.getInstance().unregister(iter.next(), disposer);
							cache.clear();
						}
					}
				}
			}
		}
		// Checked apart from the branches above, so deallocate and prefetch events, both
		// TransitionEvents in JMF, also update the listener registration.
		if (event instanceof TransitionEvent)
		{
			if (isPlayerActive())
			{
				listenerManager.addListener(this);
			}
			else
			{
				listenerManager.removeListener(this);
			}
		}
	}

	public void destroy()
	{
		MediaTimeListenerManagerFactory.getInstance().getListenerManager().removeListener(this);
		getController().removeInternalControllerListener(this);
		currentPlayList = null;

		synchronized (cacheLock)
		{
			// The registry forgets the ids, so it never hands them to this control's disposer again.
			for (Iterator iter = cache.keySet().iterator(); iter.hasNext();)
				ResourceRegistry.getInstance().unregister(iter.next(), disposer);
			cache.clear();
			// With the map set to null, no call that reaches the cache may follow destroy.
			cache = null;
		}
	}

	/*package private*/ PlayList getCurrentPlayList()
	{
		SIUtil siUtil = SIUtil.getInstance();
		// Null when there is no title for the current number; otherwise the playlist with the
		// current id.
		TitleImpl title = siUtil.getTitle(siUtil.getCurrentTitleNumber());
		if (title == null)
			return null;

		return siUtil.getPlayList(title, siUtil.getCurrentPlayListId());
	}

	private void checkForDisablingMediaTimeEvents()
	{
		if (currentPlayList == null)
		{
			currentPlayList = getCurrentPlayList();
			if (currentPlayList == null)
			{
				disabled = true;
			}
			else
			{
				// Playback types 2 and 3 turn the control off until the next deallocation.
				int type = ((PlayListImpl)currentPlayList).getPlaybackType();

				// media time events are not supported for these playback types
				if (type == 2 || type == 3)
				{
					disabled = true;
				}
			}
		}
	}

	private void storeInCache(int id, MediaTimeEventListener listener, int appId, long eventTime)
	{
		synchronized (cacheLock)
		{
			CacheObject obj = new CacheObject(listener, appId, eventTime);
			Integer key = new Integer(id);
			// Registry registration and map insertion happen together under cacheLock, so the
			// disposer cannot see a half-stored entry.
			ResourceRegistry.getInstance().register(key, disposer);
			cache.put(key, obj);
		}
	}

	private CacheObject getFromCache(int id)
	{
		synchronized (cacheLock)
		{
			Integer key = new Integer(id);

			return ((CacheObject)cache.get(key));
		}
	}

	private long nanosToMillis(long nanos)
	{
		// Integer division truncates toward zero.
		return nanos/1000000;
	}

	private long millisToNanos(long millis)
	{
		return millis*1000000;
	}
}
