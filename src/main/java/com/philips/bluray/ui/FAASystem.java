/*
 * Keeps frame-accurate animations in step with native playback and with application lifecycles.
 * init starts the native side, subscribes listeners that forward player rate and state changes to
 * native calls, subscribes a blit listener that sends each native blit event to the RingBuffer
 * registered for its context, and registers one instance for application-destroy notices; destroy
 * undoes these steps in reverse order. Two static concurrent maps are shared across threads:
 * animation to owning AppID, and native context to RingBuffer. When an application is destroyed,
 * its animations are removed from both maps and then destroyed.
 */
package com.philips.bluray.ui;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.mpeg.PlayerRateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PlayerStateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEventListener;
import com.philips.bluray.security.BDJClassLoader;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bluray.ui.FrameAccurateAnimation;
import org.dvb.application.AppID;

public class FAASystem implements DestroyListener
{
    private static final String ENT_NAME = FAASystem.class.getName();

    private static FAASystem self = null;

    /**
     * Read by destroyObjects to find every animation owned by a destroyed application.
     */
    private static Map/*<FrameAccurateAnimation, AppID>*/ animationOwners = new ConcurrentHashMap();

    /**
     * Keys are native contexts boxed as Long, so lookups must box the same way; filled by
     * addBlitPerformedListener and read by the blit listener.
     */
    private static Map/*<Long, RingBuffer>*/ blitPerformedListeners = new ConcurrentHashMap();
    
	/**
	 * Listener instances are kept so the unsubscribe methods can pass the very same objects to
	 * removeListener.
	 */
	private static PlayerRateNativeEventListener playerRateNativeEventListener = null;
	private static PlayerStateNativeEventListener playerStateNativeEventListener = null;
    private static BlitPerformedNativeEventListener blitPerformedNativeEventListener = null;
    
    private FAASystem()
    {
    }

    /**
     * Each call reruns native init and subscription and replaces the stored listeners, but the
     * instance and its destroy-listener registration are created only once while self is null.
     */
    public synchronized static void init()
    {
        Log.info(ENT_NAME, "FAASystem.init()");
        nInit();
        subscribeForPlayerEvents();
        subscribeForBlitPerformedEvents();
        if (self==null)
        {
            self = new FAASystem();
            DestroyListenerManager.addListener(self);
        }
    }
    
    /**
     * The unsubscribe steps remove the listener objects stored by the most recent init, and native
     * teardown comes last, after Java stops forwarding events.
     */
    public synchronized static void destroy()
    {
        Log.info(ENT_NAME, "FAASystem.destroy()");
        if (self!=null)
        {
            DestroyListenerManager.removeListener(self);
            self = null;
        }
        unsubscribeForBlitPerformedEvents();
        unsubscribeForPlayerEvents();
        nDestroy();
    }
    
    static native void nInit();
    static native void nDestroy();

    private static void subscribeForPlayerEvents()
    {
		playerRateNativeEventListener = new PlayerRateNativeEventListener()
		{
			public void rateChanged(PlayerRateNativeEvent e)
			{
                // Forwards only the new rate; no Java-side state changes here.
                FAANativeWrapper.nPlaybackRateChanged(e.getRate());
			}
		};

        PlayerRateListenerManagerFactory.getInstance().getListenerManager().addListener(playerRateNativeEventListener);

		playerStateNativeEventListener = new PlayerStateNativeEventListener()
		{
			public void stateChanged(PlayerStateNativeEvent e)
			{
                FAANativeWrapper.nPlayerStateChanged(e.getState());
			}
		};

        PlayerStateListenerManagerFactory.getInstance().getListenerManager().addListener(playerStateNativeEventListener);
    }
    
    private static void unsubscribeForPlayerEvents()
    {
        PlayerRateListenerManagerFactory.getInstance().getListenerManager().removeListener(playerRateNativeEventListener);
        PlayerStateListenerManagerFactory.getInstance().getListenerManager().removeListener(playerStateNativeEventListener);
    }

    private static void subscribeForBlitPerformedEvents()
    {
		blitPerformedNativeEventListener = new BlitPerformedNativeEventListener()
		{
			public void blitPerformed(BlitPerformedNativeEvent e)
			{
                // A blit event whose context has no registered buffer is dropped without error.
                RingBuffer buffer = (RingBuffer)blitPerformedListeners.get(new Long(e.getFAAContext()));
                if (buffer != null) buffer.postBlitPerformed(e.getBufferIndex());
			}
		};
        
        BlitPerformedListenerManagerFactory.getInstance().getListenerManager().addListener(blitPerformedNativeEventListener);
    }
    
    private static void unsubscribeForBlitPerformedEvents()
    {
        BlitPerformedListenerManagerFactory.getInstance().getListenerManager().removeListener(blitPerformedNativeEventListener);
    }
    
    /**
     * A second call for the same context replaces the earlier buffer, so only one buffer receives
     * that context's events.
     */
    public static void addBlitPerformedListener(long nativeContext, RingBuffer buffer)
    {
        blitPerformedListeners.put(new Long(nativeContext), buffer);
    }

    public static void removeBlitPerformedListener(long nContext)
    {
        blitPerformedListeners.remove(new Long(nContext));
    }

    /**
     * This ownership record is what lets an application's destroy event reach its animations; an
     * animation never added here is not destroyed with its application.
     */
    public static void putAppId(FrameAccurateAnimation frameAccurateAnimation, AppID appId)
    {
        animationOwners.put(frameAccurateAnimation, appId);
    }

    public static void removeAppId(FrameAccurateAnimation frameAccurateAnimation)
    {
        animationOwners.remove(frameAccurateAnimation);
    }

    /**
     * Only applications loaded by a BDJClassLoader are handled, since the AppID is reached through
     * that loader's context; for any other loader nothing is removed.
     */
    public void destroy(ApplicationDestroyedEvent applicationDestroyedEvent)
    {
        ClassLoader loader = applicationDestroyedEvent.getClassLoader();
        if (loader instanceof BDJClassLoader) //the BDJClassLoader gives access to the application's AppID
        {
            BDJClassLoader bdjLoader = (BDJClassLoader)loader;
            AppID        appID      = bdjLoader.getCtx().getAppId();
            FAASystem.destroyObjects(appID);
        }
    }

    /**
     * Entries are removed through the iterator so the map can shrink during the walk; other
     * applications may add and remove theirs meanwhile. Each matching animation loses its blit
     * buffer, keyed by getPFAAContext, before destroy is called.
     */
    public static void destroyObjects(AppID appID)
    {
        Log.info(ENT_NAME, "FAASystem.destroyObjects()");
                
        for(Iterator it=animationOwners.keySet().iterator(); it.hasNext();)
        {
            FrameAccurateAnimation frameAccurateAnimation = (FrameAccurateAnimation)it.next();
            // The animation's blit buffer is also removed below, so no further blit events reach
            // it once its owner is gone.
            AppID id = (AppID)animationOwners.get(frameAccurateAnimation);
            if(appID.equals(id))
            {
                it.remove();
                // Uses the same Long boxing of the animation's context as
                // addBlitPerformedListener, so the matching buffer entry is found.
                blitPerformedListeners.remove(new Long(frameAccurateAnimation.getPFAAContext()));
                frameAccurateAnimation.destroy();
            }
        }
    }
}
