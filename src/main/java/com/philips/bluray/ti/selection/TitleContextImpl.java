package com.philips.bluray.ti.selection;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.tv.service.selection.ServiceContext;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;

/** The context the current title is presented in: its applications and playlists. */
public class TitleContextImpl implements ServiceContext {
	private static final String ENTNAME = TitleContextImpl.class.getName();

	private int titleNumber = -1;
	private boolean allPlaylists;
	private List playlists = new ArrayList();

	/** Takes the title's playlists and starts its autostart applications (a list of AppID). */
	public void startTitle(int titleNumber, List playlistFiles, boolean autostartPlaylist, boolean accessToAll,
			List autostartApps) {
		this.titleNumber = titleNumber;
		setPlaylists(playlistFiles, accessToAll);
		Iterator it = autostartApps.iterator();
		while (it.hasNext()) {
			AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy((AppID) it.next());
			if (proxy != null) {
				proxy.start();
			}
		}
	}

	/** Removes the given applications (a list of AppID) and takes the next title's playlists. */
	public void stopTitleConditional(List appIDs, List playlistFiles, boolean accessToAll, boolean titleSwitch) {
		Iterator it = appIDs.iterator();
		while (it.hasNext()) {
			Application app = (Application) AppsDatabase.getAppsDatabase().getAppProxy((AppID) it.next());
			if (app != null) {
				app.remove();
			}
		}
		if (titleSwitch) {
			setPlaylists(playlistFiles, accessToAll);
		}
	}

	private void setPlaylists(List playlistFiles, boolean accessToAll) {
		allPlaylists = accessToAll;
		List list = new ArrayList();
		for (Iterator it = playlistFiles.iterator(); it.hasNext();) {
			String name = (String) it.next();
			try {
				list.add(new BDLocator("bd://PLAYLIST:" + name));
			} catch (InvalidLocatorException e) {
				Log.warning(ENTNAME, "Invalid playlist name " + name);
			}
		}
		playlists = list;
	}

	public int getTitleNumber() {
		return titleNumber;
	}

	public boolean isAllPlaylistsAvailable() {
		return allPlaylists;
	}

	/** The BDLocators of the playlists the title may play. */
	public List getAvailablePlaylists() {
		return playlists;
	}

	public void destroy() {
		titleNumber = -1;
		playlists = new ArrayList();
	}
}
