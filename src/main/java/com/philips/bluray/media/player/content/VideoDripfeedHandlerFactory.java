/*
 * Singleton that builds a new VideoDripfeedHandler for each request; it holds no event managers,
 * because drip-feed commands answer synchronously.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.support.player.Handler;

/**
 * Makes drip-feed players.
 */
public class VideoDripfeedHandlerFactory {

    private static final VideoDripfeedHandlerFactory instance = new VideoDripfeedHandlerFactory();

    public static VideoDripfeedHandlerFactory getInstance() {
        return instance;
    }

    public Handler newHandler() {
        return new VideoDripfeedHandler();
    }
}
