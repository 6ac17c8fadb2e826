/*
 * Maps each playback handler class name to a table from control interface names to implementation
 * class names, so a player can find the controls a handler offers. The first static block picks
 * each handler's class name once, at class load, from three system properties. The second static
 * block uses those names as keys and fills three per-handler tables. The lookups only read this
 * shared map: one takes a class name directly, the other loads each handler class and returns the
 * table of the first one the given Controller is an instance of.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.Controller;

public class SupportedControls {

    /**
     * Keys are handler class names; values are Maps from control interface name to implementation
     * class name, all as Strings, so callers must cast.
     */
    private static final Map supportedControls;

    /**
     * These are assigned in the first static block and used as keys in the second; Java runs
     * static initializers in textual order, so reordering the blocks would put null keys into the
     * map.
     */
    private static String VIDEO_MPEG_HANDLER_FQN;
    private static String AUDIO_PCM_HANDLER_FQN;
    private static String VIDEO_DVB_MPEG_DRIP_HANDLER_FQN;
    static {
        // The property is read inside doPrivileged so the read depends on this class's permissions
        // under a security manager, not the caller's.
        String useOldPlayer = (String) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                return System.getProperty("philips.bluray.useOldVideoMpegPlayer");
            }
        });

        // Only the property's presence matters: any set value selects the older handler, and an
        // absent property selects the newer one.
        if (useOldPlayer != null) {
            VIDEO_MPEG_HANDLER_FQN = "com.philips.bluray.media.content.video.mpeg.Handler";
        } else {
            VIDEO_MPEG_HANDLER_FQN = "com.philips.bluray.media.player.content.VideoMpegHandler";
        }

        // Same presence check as above, with the local variable reused for the audio property.
        useOldPlayer = (String) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                return System.getProperty("philips.bluray.useOldAudioPcmPlayer");
            }
        });
        if (useOldPlayer != null) {
            AUDIO_PCM_HANDLER_FQN = "com.philips.bluray.media.content.audio.pcm.Handler";
        } else {
            AUDIO_PCM_HANDLER_FQN = "com.philips.bluray.media.player.content.AudioPcmHandler";
        }

        useOldPlayer = (String) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                return System.getProperty("philips.bluray.useOldVideoDripfeedPlayer");
            }
        });
        if (useOldPlayer != null) {
            VIDEO_DVB_MPEG_DRIP_HANDLER_FQN = "com.philips.bluray.media.content.video.dvb.mpeg.drip.Handler";
        } else {
            VIDEO_DVB_MPEG_DRIP_HANDLER_FQN = "com.philips.bluray.media.player.content.VideoDripfeedHandler";
        }
    }

    static {
        // List of supported controls per Handler (key)
        supportedControls = new HashMap();
        // Video/Mpeg
        final Map videoMpegControls = new HashMap();
        // Each inner map is registered before it is filled; the outer map holds the same
        // reference, so the puts below are visible through supportedControls.
        supportedControls.put(VIDEO_MPEG_HANDLER_FQN, videoMpegControls);
        // Audio/PCM
        final Map audioPcmControls = new HashMap();
        supportedControls.put(AUDIO_PCM_HANDLER_FQN, audioPcmControls);
        // Video dripfeed
        final Map videoDripfeedControls = new HashMap();
        supportedControls.put(VIDEO_DVB_MPEG_DRIP_HANDLER_FQN, videoDripfeedControls);

        // ===== supported controls per handler =====

        videoMpegControls.put("javax.media.GainControl", "com.philips.bluray.media.controls.PrimaryGainControlImpl");

        videoMpegControls.put("javax.tv.media.AWTVideoSizeControl", "com.philips.bluray.media.controls.AWTVideoSizeControlImpl");

        videoMpegControls.put("javax.tv.media.MediaSelectControl", "com.philips.bluray.media.controls.DVBMediaSelectControlImpl");

        // Several interface names share one implementation; for example, PrimaryAudioControlImpl
        // is registered here under four different interface names.
        videoMpegControls.put("org.davic.media.AudioLanguageControl", "com.philips.bluray.media.controls.PrimaryAudioControlImpl");
        videoMpegControls.put("org.davic.media.LanguageControl", "com.philips.bluray.media.controls.PrimaryAudioControlImpl");

        videoMpegControls.put("org.davic.media.MediaTimeEventControl", "com.philips.bluray.media.controls.MediaTimeEventControlImpl");

        videoMpegControls.put("org.davic.media.MediaTimePositionControl", "com.philips.bluray.media.controls.MediaTimePositionControlImpl");

        videoMpegControls.put("org.davic.media.SubtitlingLanguageControl", "com.philips.bluray.media.controls.SubtitlingControlImpl");

        videoMpegControls.put("org.dvb.media.BackgroundVideoPresentationControl",
                "com.philips.bluray.media.controls.BackgroundVideoPresentationControlImpl");

        videoMpegControls.put("org.dvb.media.DVBMediaSelectControl",
                "com.philips.bluray.media.controls.DVBMediaSelectControlImpl");

        videoMpegControls.put("org.dvb.media.SubtitlingEventControl",
                "com.philips.bluray.media.controls.SubtitlingControlImpl");

        videoMpegControls.put("org.dvb.media.VideoFormatControl", "com.philips.bluray.media.controls.VideoFormatControlImpl");

        videoMpegControls.put("org.dvb.media.VideoPresentationControl", "com.philips.bluray.media.controls.BackgroundVideoPresentationControlImpl");

        videoMpegControls.put("org.bluray.media.AngleControl", "com.philips.bluray.media.controls.AngleControlImpl");

        videoMpegControls.put("org.bluray.media.AudioControl", "com.philips.bluray.media.controls.PrimaryAudioControlImpl");
        videoMpegControls.put("org.bluray.media.PrimaryAudioControl", "com.philips.bluray.media.controls.PrimaryAudioControlImpl");

        videoMpegControls.put("org.bluray.media.PrimaryGainControl", "com.philips.bluray.media.controls.PrimaryGainControlImpl");

        videoMpegControls.put("org.bluray.media.SecondaryGainControl", "com.philips.bluray.media.controls.SecondaryGainControlImpl");

        videoMpegControls.put("org.bluray.media.OverallGainControl", "com.philips.bluray.media.controls.OverallGainControlImpl");

        videoMpegControls.put("org.bluray.media.PanningControl", "com.philips.bluray.media.controls.PanningControlImpl");

        videoMpegControls.put("org.bluray.media.PlaybackControl", "com.philips.bluray.media.controls.PlaybackControlImpl");

        videoMpegControls.put("org.bluray.media.PlayListChangeControl", "com.philips.bluray.media.controls.PlayListChangeControlImpl");

        videoMpegControls.put("org.bluray.media.SubtitlingControl", "com.philips.bluray.media.controls.SubtitlingControlImpl");

        videoMpegControls.put("org.bluray.media.UOMaskTableControl", "com.philips.bluray.media.controls.UOMaskTableControlImpl");

        videoMpegControls.put("org.bluray.media.PiPControl", "com.philips.bluray.media.controls.PiPControlImpl");

        videoMpegControls.put("org.bluray.media.AsynchronousPiPControl", "com.philips.bluray.media.controls.AsynchronousPiPControlImpl");

        videoMpegControls.put("org.bluray.media.AudioMetadataControl", "com.philips.bluray.media.controls.AudioMetadataControlImpl");

        videoMpegControls.put("org.bluray.media.SecondaryAudioControl", "com.philips.bluray.media.controls.SecondaryAudioControlImpl");

        // ===== Audio/PCM controls =====

        audioPcmControls.put("javax.media.GainControl", "com.philips.bluray.media.controls.InteractiveAudioGainControlImpl");

        // The PCM handler has its own implementations for time position, gain and panning, while
        // OverallGainControlImpl is the same class used by the MPEG handler.
        audioPcmControls.put("org.davic.media.MediaTimePositionControl", "com.philips.bluray.media.controls.InteractiveAudioMediaTimePositionControlImpl");

        audioPcmControls.put("org.bluray.media.PanningControl", "com.philips.bluray.media.controls.InteractiveAudioPanningControlImpl");

        audioPcmControls.put("org.bluray.media.OverallGainControl", "com.philips.bluray.media.controls.OverallGainControlImpl");

        // ===== VideoDripfeed controls =====

        videoDripfeedControls.put("javax.tv.media.AWTVideoSizeControl", "com.philips.bluray.media.controls.DripFeedAWTVideoSizeControlImpl");

        // The drip-feed handler offers only these two controls; any other interface name yields
        // null from its table.
        videoDripfeedControls.put("org.dvb.media.BackgroundVideoPresentationControl", "com.philips.bluray.media.controls.DripFeedBackgroundVideoPresentationControlImpl");
    }

    /**
     * Get the supported controls for the handler with the given fully
     * qualified class name.
     */
    public static Map getSupportedControls(String controllerClassName) {
        // Returns null for any name that is not a current key. If the old-player property is
        // unset, for example, passing the older video handler name returns null because only the
        // newer name was registered.
        return (Map) supportedControls.get(controllerClassName);
    }

    /**
     * Get the supported controls for the given Controller, matched by the
     * handler class it is an instance of.
     */
    public static Map getSupportedControls(Controller c) {
        // HashMap iteration order is unspecified, so if a controller were an instance of more than
        // one handler class, the table returned would depend on that order.
        final Iterator handlerIter = supportedControls.keySet().iterator();
        while (handlerIter.hasNext()) {
            final String handler = (String) handlerIter.next();
            try {
                // forName loads and initializes the handler class on each call, using the class
                // loader of SupportedControls.
                final Class handlerClass = Class.forName(handler);
                // isInstance returns false for a null argument, so a null controller falls through
                // every handler and gets null.
                if (handlerClass.isInstance(c)) {
                    return (Map) supportedControls.get(handler);
                }
            } catch (ClassNotFoundException e) {
                // this should never happen in the context of the player,
                // as the supportedControls map is filled statically
                Log.debug(SupportedControls.class.toString(), e,
                        "SupportedControls lists a class that doesn't exist: " + handler + ".");
            }
        }
        // we just got an unknown controller, should this ever happen?
        return null;
    }
}
