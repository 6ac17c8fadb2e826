package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.media.player.content.VideoMpegHandler;

/**
 * The playlist player picked by class name when philips.bluray.useOldVideoMpegPlayer is set.
 */
public class Handler extends VideoMpegHandler {
}
