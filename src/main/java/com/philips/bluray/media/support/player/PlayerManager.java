package com.philips.bluray.media.support.player;

import javax.media.Player;

/**
 * Keeps the players of one kind and hands out the firmware's playback rights among them.
 */
public interface PlayerManager {

    void registerPlayer(Player player);

    void unregisterPlayer(Player player);

    void requestPlaybackRights(Player player);

    void releasePlaybackRights(Player player);

    int getMaximumNumberOfActivePlayers();

    Player[] getActivePlayers();

    Player[] getPlayers();

    int getNumberOfActivePlayers();

    int getNumberOfPlayers();
}
