package com.philips.bluray.media.support.player;

/**
 * The player managers: one video player may play at a time; interactive sounds share
 * two audio channels, of which one stereo sound may take both.
 */
public class PlayerManagerFactory {

    private static final PlayerManagerFactory instance = new PlayerManagerFactory();

    private final PlayerManager videoPlayerManager = new SimplePlayerManager(1);
    private final PlayerManager interactiveAudioPlayerManager = new InteractiveAudioPlayerManager(2, 1);

    private PlayerManagerFactory() {
    }

    public static PlayerManagerFactory getInstance() {
        return instance;
    }

    public PlayerManager getVideoPlayerManager() {
        return videoPlayerManager;
    }

    public PlayerManager getInteractiveAudioPlayerManager() {
        return interactiveAudioPlayerManager;
    }
}
