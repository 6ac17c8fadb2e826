/*
 * Sound player whose nested listener takes all four kinds of interactive-audio native event for
 * this player. Each event is passed to the NativeHandler singleton only when owns accepts the
 * event's id, so events that belong to other sound players are dropped here. The listener object
 * is created once per player and exposed through getEventListener, so it can be hooked to and
 * unhooked from the event managers.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.content.audio.pcm.Handler;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioEndOfMediaNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioEndOfMediaNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerRateNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerRateNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerStateNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerStateNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPositionChangedNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPositionChangedNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.NativeHandler;

/**
 * The sound player. While it holds audio channels its event listener is hooked to the native
 * events and hands the events of its own firmware player to NativeHandler.
 */
public class AudioPcmHandler extends Handler {

    /**
     * Created once per player and kept, so the same object can be added to and later removed from
     * the listener managers.
     */
    private final Object eventListener = new EventListener();

    public Object getEventListener() {
        return eventListener;
    }

    /** Gives up the firmware's player: stops and deallocates. */
    public void release() {
        // Stopping comes first, so the player leaves the started state before its resources are
        // given up.
        stop();
        deallocate();
    }

    /**
     * Implements all four interactive-audio listener interfaces, so one object can be registered
     * with each of the four managers.
     */
    private final class EventListener implements InteractiveAudioPlayerStateNativeEventListener,
            InteractiveAudioPlayerRateNativeEventListener, InteractiveAudioEndOfMediaNativeEventListener,
            InteractiveAudioPositionChangedNativeEventListener {

        public void stateChanged(InteractiveAudioPlayerStateNativeEvent event) {
            // The same owns check guards all four methods, so NativeHandler only sees events for
            // this player's own firmware id.
            if (owns(event.getId()))
                NativeHandler.getInstance().stateChanged(event);
        }

        public void rateChanged(InteractiveAudioPlayerRateNativeEvent event) {
            if (owns(event.getId()))
                NativeHandler.getInstance().rateChanged(event);
        }

        public void endOfMedia(InteractiveAudioEndOfMediaNativeEvent event) {
            if (owns(event.getId()))
                NativeHandler.getInstance().endOfMedia(event);
        }

        public void positionChanged(InteractiveAudioPositionChangedNativeEvent event) {
            if (owns(event.getId()))
                NativeHandler.getInstance().positionChanged(event);
        }
    }
}
