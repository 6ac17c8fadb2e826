/*
 * Eagerly created singleton that builds playlist players and returns the listener managers of the
 * five video native events. Each getter delegates to its per-event singleton, so every caller
 * shares the same manager per kind. These managers are where a player's event listener gets hooked
 * in while it holds the playback rights.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.content.video.mpeg.DataStarvedListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.EndOfMediaListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerRateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerStateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PositionChangedListenerManagerFactory;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.ListenerManager;

/**
 * Makes playlist players and holds the managers of the video player's native events.
 */
public class VideoMpegHandlerFactory {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final VideoMpegHandlerFactory instance = new VideoMpegHandlerFactory();

    public static VideoMpegHandlerFactory getInstance() {
        return instance;
    }

    public Handler newHandler() {
        // Returns a new player on each call; setSource must still give it a playlist.
        return new VideoMpegHandler();
    }

    public ListenerManager getPlayerRateListenerManager() {
        // The same rate manager is shared by every video player, since it comes from the per-event
        // singleton.
        return PlayerRateListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getPlayerStateListenerManager() {
        return PlayerStateListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getEndOfMediaListenerManager() {
        return EndOfMediaListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getDataStarvedListenerManager() {
        // Data-starved events exist only for video; the sound factory has no such getter.
        return DataStarvedListenerManagerFactory.getInstance().getListenerManager();
    }

    public ListenerManager getPositionChangedListenerManager() {
        return PositionChangedListenerManagerFactory.getInstance().getListenerManager();
    }
}
