package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.content.VideoMpegHandler;
import com.philips.bluray.media.player.content.VideoMpegHandlerFactory;
import com.philips.util.listener.ListenerManager;

import java.util.ArrayList;
import java.util.List;

import javax.media.Controller;
import javax.media.Player;

/**
 * Keeps track of the registered players and hands out playback rights, allowing
 * at most a fixed number of active players at a time.
 */

public class SimplePlayerManager implements PlayerManager {
	/**
	 * Tag passed to every log call from this class.
	 */
	private final String ENTNAME = SimplePlayerManager.class.getName();
	/**
	 * Every activation appends here, so index 0 is always the player that has been active longest.
	 * Only requestPlaybackRights activates players, and it evicts one first when full, so this
	 * list never holds more than maxPlayers entries.
	 */
	private final List activePlayers = new ArrayList();
	private final List inactivePlayers = new ArrayList();
	/**
	 * Guards both lists. It is never held while a player is stopped, released or closed, or while
	 * native listeners are changed.
	 */
	private final Object PLAYERLOCK = new Object();
	private final int maxPlayers;

	/**
	 * Shared result for empty snapshots. Being zero-length, callers cannot alter it.
	 */
	public static final Player[] EMPTY_LIST = new Player[0];

	protected SimplePlayerManager(int maxPlayers) {
		// With a limit of zero, the eviction check in requestPlaybackRights would match an empty
		// list and call get(0) on it.
		if (maxPlayers <= 0)
			throw new IllegalArgumentException("maxPlayers must be > 0");
		this.maxPlayers = maxPlayers;
	}

	/**
	 * Register our player, this is done to keep track of the available players, when we
	 * need to allocate a player. A newly registered player starts out inactive.
	 */
	public void registerPlayer(Player player) {
		synchronized (PLAYERLOCK) {
			// The list accepts the same player twice, and each remove call drops only one
			// occurrence.
			inactivePlayers.add(player);
		}
	}

	/**
	 * Unregister a player from the player manager, after calling this, the player manager
	 * is no longer aware of the player and no longer manages it.
	 */
	
	public void unregisterPlayer(Player player) {
		// An active player's native listeners are detached first.
		releasePlaybackRights(player);
		synchronized (PLAYERLOCK) {
			// Removes the player from whichever list holds it.
			inactivePlayers.remove(player);
			activePlayers.remove(player);
		}
	}

	/**
	 * Move the player from inactive to active,
	 * @return false when the player is null or not in the inactive list
	 */

	
	private boolean activatePlayer(Player player) {
		// The caller must hold PLAYERLOCK.
		if (player == null)
			return false;
		//try to move this one to the active players list
		if (inactivePlayers.remove(player) == false)
			return false;
		activePlayers.add(player);
		return true;
	}

	/**
	 * Move the player from active to inactive,
	 * @return false when the player is null or not in the active list
	 */
	private boolean deactivatePlayer(Player player) {
		// The caller must hold PLAYERLOCK. A null player is accepted so requestPlaybackRights can
		// pass "nothing evicted" straight through.
		if (player == null)
			return false;
		if (activePlayers.remove(player) == false)
			return false;
		inactivePlayers.add(player);
		return true;
	}

	/**
	 * request playback rights for this player, when this method 
	 * returns, the player has been assigned the playback rights.
	 * When all possible players are active and another player 
	 * is requested, the first active player will be released
	 * and deactivated.
	 */
	public synchronized void requestPlaybackRights(Player player) {
		Log.debug(ENTNAME, "requesting playback rights for " + player);
		Player other = null;
		synchronized (PLAYERLOCK) {
			// A player that already holds the rights keeps them as they are.
			if (activePlayers.contains(player))
				return;
			//when all slots are in use, pick the first active player to release
			int activesize = activePlayers.size();
			if (activesize == maxPlayers) {
				other = (Player) activePlayers.get(0);
			}
		}
		//release the picked player
		if (other != null) {
			if (other instanceof VideoMpegHandler) {
				((VideoMpegHandler) other).release();
			} else {
				other.stop();
				other.deallocate();
			}
			// Prefetched or higher means the player still holds its resources after release, so it
			// is closed to force them free.
			if (other.getState() >= Controller.Prefetched) {
				Log.warning(ENTNAME, "Player " + other	+ "did not want to deallocate, so we will close it");
				other.close();
			}
		}
		//if we have someone released remove native listeners
		if (other != null) {
			removeNativeEventListeners(other);
		}
		// The evicted and new player swap under one lock hold. Readers therefore never see more
		// than maxPlayers active.
		synchronized (PLAYERLOCK) {
			//deactivate player
			deactivatePlayer(other);
			//activate current player
			activatePlayer(player);
		}
		//register native event listeners
		addNativeEventListeners(player);
	}

	/**
	 * releases playback rights of the player and moves it back to the inactive players.
	 * 
	 * @see javax.media.Controller
	 */
	public void releasePlaybackRights(Player player) {
		Log.debug(ENTNAME, "releasing playback rights for " + player);
		if (player == null)
			return;
		// Listeners are detached before the player leaves the active list, the same order as the
		// eviction path.
		removeNativeEventListeners(player);
		synchronized (PLAYERLOCK) {
			deactivatePlayer(player);
		}
	}

	/**
	 * get a snapshot of the active players, the method is thread-safe
	 */
	public Player[] getActivePlayers() {
		synchronized (PLAYERLOCK) {
			int size = activePlayers.size();
			if (size == 0)
				return EMPTY_LIST;
			// The array is new, so later list changes do not show in it.
			return (Player[]) activePlayers.toArray(new Player[size]);
		}
	}

	/**
	 * Get a snapshot of all known players. The method is thread-safe
	 */
	public Player[] getPlayers() {
		synchronized (PLAYERLOCK) {
			int size = activePlayers.size() + inactivePlayers.size();
			if (size == 0)
				return EMPTY_LIST;
			List list = new ArrayList(size);
			// Active players come first in the snapshot, then inactive ones.
			list.addAll(activePlayers);
			list.addAll(inactivePlayers);
			return (Player[]) list.toArray(new Player[size]);
		}
	}

	/**
	 * Get the number of active players.
	 */
	public int getNumberOfActivePlayers() {
		synchronized (PLAYERLOCK) {
			return activePlayers.size();
		}
	}

	/**
	 * Get the total number of players, both active and inactive.
	 */
	public int getNumberOfPlayers() {
		synchronized (PLAYERLOCK) {
			return activePlayers.size() + inactivePlayers.size();
		}
	}

	/**
	 * The maximum number of active players allowed in the system, it should be a 
	 * constant and it should not be less than one ( 1 )
	 */
	public int getMaximumNumberOfActivePlayers() {
		return maxPlayers;
	}

	private void addNativeEventListeners(Player player) {
		if (player instanceof VideoMpegHandler)
			addListeners((VideoMpegHandler) player);
	}

	private void removeNativeEventListeners(Player player) {
		if (player instanceof VideoMpegHandler)
			removeListeners((VideoMpegHandler) player);
	}

	private void addListeners(VideoMpegHandler player) {
		Log.debug(ENTNAME, "enabling native listeners for " + player);
		// The handler's one event listener is attached to all five factory-wide managers.
		// removeListeners must detach it from the same five.
		ListenerManager playerRateListenerManager = VideoMpegHandlerFactory.getInstance().getPlayerRateListenerManager();
		ListenerManager playerStateListenerManager = VideoMpegHandlerFactory.getInstance().getPlayerStateListenerManager();
		ListenerManager endOfMediaListenerManager = VideoMpegHandlerFactory.getInstance().getEndOfMediaListenerManager();
		ListenerManager dataStarvedListenerManager = VideoMpegHandlerFactory.getInstance().getDataStarvedListenerManager();
		ListenerManager positionChangedListenerManager = VideoMpegHandlerFactory.getInstance().getPositionChangedListenerManager();
		playerRateListenerManager.addListener(player.getEventListener());
		playerStateListenerManager.addListener(player.getEventListener());
		endOfMediaListenerManager.addListener(player.getEventListener());
		dataStarvedListenerManager.addListener(player.getEventListener());
		positionChangedListenerManager.addListener(player.getEventListener());
	}

	private void removeListeners(VideoMpegHandler player) {
		Log.debug(ENTNAME, "disabling native listeners for " + player);
		ListenerManager playerRateListenerManager = VideoMpegHandlerFactory.getInstance().getPlayerRateListenerManager();
		ListenerManager playerStateListenerManager = VideoMpegHandlerFactory.getInstance().getPlayerStateListenerManager();
		ListenerManager endOfMediaListenerManager = VideoMpegHandlerFactory.getInstance().getEndOfMediaListenerManager();
		ListenerManager dataStarvedListenerManager = VideoMpegHandlerFactory.getInstance().getDataStarvedListenerManager();
		ListenerManager positionChangedListenerManager = VideoMpegHandlerFactory.getInstance().getPositionChangedListenerManager();		
		playerRateListenerManager.removeListener(player.getEventListener());
		playerStateListenerManager.removeListener(player.getEventListener());
		endOfMediaListenerManager.removeListener(player.getEventListener());
		dataStarvedListenerManager.removeListener(player.getEventListener());
		positionChangedListenerManager.removeListener(player.getEventListener());
	}

	
}
