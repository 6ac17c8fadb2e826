package com.philips.bluray.application.lifecycle;

import com.philips.bluray.security.certificate.RootCertificateList;
import com.philips.bluray.ti.DiscManagerImpl;

import java.util.Arrays;

import misc.bluray.jvmbi.ResourceRegistry;

/**
 * The resources the stack holds for the disc: which disc it read, the jar cache list it gave the
 * firmware, and the registered resources released when the stack stops.
 */
public final class SystemResource {
	/** Causes of dispose: the stack shuts down, a title change, a disc change, the title stops. */
	static final int SHUTDOWN = 1;
	static final int TITLE_CHANGE = 2;
	static final int DISC_CHANGE = 3;
	static final int TITLE_STOP = 4;

	private static SystemResource instance;

	private String discId;
	private boolean disc;
	private String[] cacheList;

	private SystemResource() {
	}

	public static synchronized SystemResource getInstance() {
		if (instance == null) {
			instance = new SystemResource();
		}
		return instance;
	}

	/** Start-up wiring of the subsystems that live as long as the stack. */
	void init() {
		com.philips.bluray.security.BDJPolicy.install();
		com.philips.bluray.ui.FAASystem.init();
		com.philips.bluray.event.UserEventSystem.init();
	}

	/** Releases what the cause ends: the cache list with the disc, everything with the stack. */
	void dispose(int cause) {
		if (cause != TITLE_CHANGE) {
			cacheList = null;
		}
		if (cause == SHUTDOWN || cause == TITLE_STOP) {
			ResourceRegistry.getInstance().destroy();
		}
		if (cause == SHUTDOWN) {
			com.philips.bluray.ui.FAASystem.destroy();
			synchronized (SystemResource.class) {
				instance = null;
			}
		}
	}

	/** Whether the disc was read since the last reset. */
	boolean isDisc() {
		return disc;
	}

	/** Reads the id of the disc in the player; answers whether it is the disc read before. */
	synchronized boolean updateDisc() {
		String id = DiscManagerImpl.getInstance().getCurrentDiscId();
		boolean same = id != null && id.equals(discId);
		discId = id;
		disc = true;
		RootCertificateList.getInstance().updateDisc(id);
		return same;
	}

	void resetDisc() {
		disc = false;
	}

	/** The id of the disc read last; the disc in the player if none was read yet. */
	public synchronized String getDiscId() {
		return discId != null ? discId : DiscManagerImpl.getInstance().getCurrentDiscId();
	}

	void setCacheList(String[] list) {
		cacheList = list;
	}

	boolean checkCacheChanged(String[] list) {
		return !Arrays.equals(cacheList, list);
	}

	/** Xlets are only started by a running stack; there is no test mode on a player. */
	boolean isTestMode() {
		return false;
	}
}
