package com.philips.bluray.media.content.video.dvb.mpeg.drip;

import com.philips.bluray.media.player.content.VideoDripfeedHandler;

/**
 * The drip-feed player picked by class name when philips.bluray.useOldVideoDripfeedPlayer is set.
 */
public class Handler extends VideoDripfeedHandler {
}
