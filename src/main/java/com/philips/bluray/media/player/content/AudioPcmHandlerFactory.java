/*
 * Eagerly created singleton that builds sound players and returns the listener managers of the
 * four interactive-audio native events. Each getter asks the corresponding per-event singleton, so
 * every caller and every sound player shares the same manager per event kind.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.content.audio.pcm.InteractiveAudioEndOfMediaListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerRateListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerStateListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPositionChangedListenerManagerFactory;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.ListenerManager;

/**
 * Makes sound players and holds the managers of the sound players' native events.
 */
public class AudioPcmHandlerFactory {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final AudioPcmHandlerFactory instance = new AudioPcmHandlerFactory();

    public static AudioPcmHandlerFactory getInstance() {
        return instance;
    }

    public Handler newHandler() {
        // Returns a new AudioPcmHandler on each call; players are never reused.
        return new AudioPcmHandler();
    }

    public ListenerManager getPlayerRateListenerManager() {
        // Delegates to the per-event singleton, so repeated calls return that factory's manager
        // rather than building a new one.
        return InteractiveAudioPlayerRateListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getPlayerStateListenerManager() {
        return InteractiveAudioPlayerStateListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getEndOfMediaListenerManager() {
        return InteractiveAudioEndOfMediaListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getPositionChangedListenerManager() {
        return InteractiveAudioPositionChangedListenerManagerFactory.getInstance().getListenerManager();
    }
}
