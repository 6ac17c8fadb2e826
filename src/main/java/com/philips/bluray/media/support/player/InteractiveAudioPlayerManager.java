/*
 * Keeps audio players within a fixed budget of audio channels and stereo streams, evicting active
 * players when a new one asks to play. Players enter the inactive list on registration;
 * requestPlaybackRights() frees room by killing the oldest active players and then moves the
 * requester to the active list, while releasePlaybackRights() moves it back. A stereo player
 * counts as two channels and one stereo stream, any other player as one channel, and the counters
 * change only when a player actually moves between lists. Active AudioPcmHandler players also get
 * their event listener attached to four native listener managers of AudioPcmHandlerFactory.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.content.AudioPcmHandler;
import com.philips.bluray.media.player.content.AudioPcmHandlerFactory;
import com.philips.util.listener.ListenerManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.Player;

public class InteractiveAudioPlayerManager implements PlayerManager {
    private final String ENTNAME = InteractiveAudioPlayerManager.class.getName();

    /**
     * Channel limit, also reported as the maximum number of active players.
     */
    private final int nrOfSupportedAudioChannels;
    private final int nrOfSupportedStereoStreams;


    // contains (Handler)
    private final List activePlayers = new ArrayList();

    // contains (Handler)
    private final List inactivePlayers = new ArrayList();

    /**
     * Channels held by active players: two per stereo player, one per other player, kept in step
     * by addPlayer() and removePlayer().
     */
    private int nrOfCurrentChannels = 0;
    private int nrOfCurrentStereoStreams = 0;


    /**
     * Guards both lists and both counters; stopping players and adding or removing listeners
     * happen outside it.
     */
    private final Object PLAYERLOCK = new Object();

    InteractiveAudioPlayerManager(int nrOfSupportedAudioChannels,int nrOfSupportedStereoStreams)
    {
        this.nrOfSupportedAudioChannels = nrOfSupportedAudioChannels;
        this.nrOfSupportedStereoStreams = nrOfSupportedStereoStreams;
    }

    /**
     * PlayerManager interface
     */

    public void registerPlayer(Player thePlayer)
    {
        synchronized(PLAYERLOCK) {
            inactivePlayers.add(thePlayer);
        }
    }

    /**
     * Removing from both lists covers a player in either state.
     */
    public void unregisterPlayer(Player thePlayer)
    {
        // An active player gives back its channels and native listeners first.
        releasePlaybackRights(thePlayer);
        synchronized(PLAYERLOCK) {
            inactivePlayers.remove(thePlayer);
            activePlayers.remove(thePlayer);
        }
    }

    /**
     * Caller must hold PLAYERLOCK. The active list is appended to, keeping it oldest first, and
     * only a true result lets addPlayer() count channels, so an already active or unknown player
     * is never counted twice.
     */
    private boolean activatePlayer(Player thePlayer)
    {
        if (thePlayer == null) {
            return false;
        } else if (inactivePlayers.remove(thePlayer)) {
            activePlayers.add(thePlayer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false for a player that is not active, so removePlayer() leaves the counters alone
     * and a second release changes nothing.
     */
    private boolean deactivatePlayer(Player thePlayer)
    {
        if (thePlayer == null) {
            return false;
        } else if (activePlayers.remove(thePlayer)) {
            inactivePlayers.add(thePlayer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both this object's monitor and PLAYERLOCK are used, so requests are serialized while
     * eviction runs without PLAYERLOCK held. Example with 4 channels and 1 stereo stream and mono
     * players M1, M2, M3 active: a stereo request sees 1 free stream and 1 free channel, the loop
     * kills M1 to reach 2 free channels, and adding the stereo player leaves 4 channels and 1
     * stream in use.
     */
    public synchronized void requestPlaybackRights(Player thePlayer)
    {
        Log.debug(ENTNAME,"requesting playback rights for " + thePlayer);
        Handler player = (Handler) thePlayer;
        synchronized(PLAYERLOCK) {
            // An active or unknown player is left as it is, and nobody is evicted for it.
            if (!inactivePlayers.contains(player))
                return;
        }

        if (player.isStereo()) {
            // kill stereo and non-stereo channels
            // kill oldest stereo for which the number of supported stereo streams is reached
            // kill oldest channel for which the number of supported audio channels is reached
            if (getNumFreeStereoStreams() > 0) {
                // A killed stereo player returns two channels at once, so one kill may end the
                // loop.
                while (getNumFreeChannels() < 2)
                    killOldestPlayer();
            } else {
                // Killing a stereo player frees one stream and two channels, which is exactly what
                // the new stereo player takes.
                killOldestStereoPlayer();
            }
        } else {
            // kill non-stereo channels (this may also involve killing a stereo stream)
            if (getNumFreeChannels() < 1)
                killOldestPlayer();
        }

        // addPlayer() checks the lists again under the lock, so a player that left the inactive
        // list after the check above is not counted.
        addPlayer(player);
    }

    /**
     * Read under PLAYERLOCK because releasePlaybackRights() is not synchronized on this object and
     * can change the counters from another thread.
     */
    private int getNumFreeStereoStreams() {
        synchronized(PLAYERLOCK) {
            return nrOfSupportedStereoStreams - nrOfCurrentStereoStreams;
        }
    }

    private int getNumFreeChannels() {
        synchronized(PLAYERLOCK) {
            return nrOfSupportedAudioChannels - nrOfCurrentChannels;
        }
    }

    /**
     * Listeners are detached before the player is moved back; for a player that is not active, the
     * counters and lists stay unchanged.
     */
    public void releasePlaybackRights(Player thePlayer)
    {
        Log.debug(ENTNAME,"releasing playback rights for " + thePlayer);
        Handler player = (Handler) thePlayer;
        removeNativeEventListeners(player);
        removePlayer(player);
    }

    public int getMaximumNumberOfActivePlayers()
    {
        return nrOfSupportedAudioChannels;
    }

    /**
     * Gives the shared empty array when nothing is active, otherwise a new array ordered by
     * activation, oldest first.
     */
    public Player[] getActivePlayers()
    {
        synchronized(PLAYERLOCK) {
            int num = activePlayers.size();
            if (num == 0)
                return SimplePlayerManager.EMPTY_LIST;

            return (Player[])activePlayers.toArray(new Player[num]);
        }
    }

    /**
     * Active players come first, then inactive ones.
     */
    public Player[] getPlayers()
    {
        synchronized(PLAYERLOCK) {
            int num = activePlayers.size() + inactivePlayers.size();
            if (num == 0)
                return SimplePlayerManager.EMPTY_LIST;

            List combined = new ArrayList(num);
            combined.addAll(activePlayers);
            combined.addAll(inactivePlayers);

            return (Player[])combined.toArray(new Player[num]);
        }
    }

    public int getNumberOfActivePlayers()
    {
        synchronized(PLAYERLOCK) {
            return activePlayers.size();
        }
    }

    public int getNumberOfPlayers()
    {
        synchronized(PLAYERLOCK) {
            return activePlayers.size() + inactivePlayers.size();
        }
    }

    private void killOldestPlayer()
    {
        Handler oldestPlayer;
        synchronized(PLAYERLOCK) {
            // oldest player is first in the list
            oldestPlayer = (Handler)activePlayers.get(0);
        }
        // The kill runs outside PLAYERLOCK; killPlayer() takes the lock only to update lists and
        // counters.
        killPlayer(oldestPlayer);
    }

    /**
     * Takes the first stereo player in activation order; if none is active, only a warning is
     * logged and no room is freed.
     */
    private void killOldestStereoPlayer()
    {
        Handler oldestStereoPlayer = null;
        synchronized(PLAYERLOCK) {
            // find oldest stereo player
            // assume, order in the list is oldest to newest

            Iterator iter = activePlayers.iterator();
            while(iter.hasNext()) {
                Handler handler = (Handler)iter.next();
                if (handler.isStereo()) {
                    oldestStereoPlayer = handler;
                    break;
                }
            }
        }

        if (oldestStereoPlayer != null) {
            killPlayer(oldestStereoPlayer);
        } else {
            Log.warning(ENTNAME,"told to kill a stereo player, but can't find one");
        }
    }

    /**
     * An AudioPcmHandler is released through its own release(), any other Handler is stopped and
     * deallocated; then the same listener removal and list move as releasePlaybackRights() return
     * its channels.
     */
    private void killPlayer(Handler player)
    {
        // stop and dismiss the player
        if (player instanceof AudioPcmHandler) {
            ((AudioPcmHandler)player).release();
        } else {
            player.stop();
            player.deallocate();
        }

        removeNativeEventListeners(player);
        removePlayer(player);
    }


    /**
     * Listeners are attached after the lock is released and only for a player this call actually
     * activated.
     */
    private void addPlayer(Handler thePlayer)
    {
        synchronized(PLAYERLOCK) {
            // Only a player that becomes active here is counted.
            if (!activatePlayer(thePlayer))
                return;
             if (thePlayer.isStereo()) {
                 nrOfCurrentStereoStreams++;
                 nrOfCurrentChannels++;
             }
             nrOfCurrentChannels++;
        }
        addNativeEventListeners(thePlayer);
    }

    private void removePlayer(Handler thePlayer)
    {
        synchronized(PLAYERLOCK) {
            if (deactivatePlayer(thePlayer)) {
                // only release the channels of a player that was active
               if (thePlayer.isStereo()) {
                    nrOfCurrentStereoStreams--;
                    nrOfCurrentChannels--;
                }
                nrOfCurrentChannels--;
            }
        }
    }




    /**
     * Only AudioPcmHandler players get native listeners.
     */
    private void addNativeEventListeners(Player thePlayer)
    {
        if (thePlayer instanceof AudioPcmHandler) {
            addListeners((AudioPcmHandler)thePlayer);
        } // else other type of player -- as MediaPlayer
    }

    private void removeNativeEventListeners(Player thePlayer)
    {
        if (thePlayer instanceof AudioPcmHandler) {
            removeListeners((AudioPcmHandler)thePlayer);
        } // else other type of player -- as MediaPlayer
    }


    /**
     * One listener object from the player is registered with all four managers, covering rate,
     * state, end of media and position changes.
     */
    private void addListeners(AudioPcmHandler thePlayer)
    {
        Log.debug(ENTNAME,"enabling native listeners for " + thePlayer);
        ListenerManager playerRateManager = AudioPcmHandlerFactory.getInstance().getPlayerRateListenerManager();
        ListenerManager playerStateManager = AudioPcmHandlerFactory.getInstance().getPlayerStateListenerManager();
        ListenerManager endOfMediaManager = AudioPcmHandlerFactory.getInstance().getEndOfMediaListenerManager();
        ListenerManager positionChangedManager = AudioPcmHandlerFactory.getInstance().getPositionChangedListenerManager();
        playerRateManager.addListener(thePlayer.getEventListener());
        playerStateManager.addListener(thePlayer.getEventListener());
        endOfMediaManager.addListener(thePlayer.getEventListener());
        positionChangedManager.addListener(thePlayer.getEventListener());
    }


    /**
     * Removes the listener from the same four managers that addListeners() used.
     */
    private void removeListeners(AudioPcmHandler thePlayer)
    {
        Log.debug(ENTNAME,"disabling native listeners for " + thePlayer);
        ListenerManager playerRateManager = AudioPcmHandlerFactory.getInstance().getPlayerRateListenerManager();
        ListenerManager playerStateManager = AudioPcmHandlerFactory.getInstance().getPlayerStateListenerManager();
        ListenerManager endOfMediaManager = AudioPcmHandlerFactory.getInstance().getEndOfMediaListenerManager();
        ListenerManager positionChangedManager = AudioPcmHandlerFactory.getInstance().getPositionChangedListenerManager();
        playerRateManager.removeListener(thePlayer.getEventListener());
        playerStateManager.removeListener(thePlayer.getEventListener());
        endOfMediaManager.removeListener(thePlayer.getEventListener());
        positionChangedManager.removeListener(thePlayer.getEventListener());
    }
}
