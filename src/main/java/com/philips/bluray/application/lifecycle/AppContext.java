package com.philips.bluray.application.lifecycle;

import org.dvb.application.AppID;

/** What the stack knows of an application's environment: its id and its base directory. */
public class AppContext {
	private final AppID appId;
	private final String baseDir;

	public AppContext(AppID appId, String baseDir) {
		this.appId = appId;
		this.baseDir = baseDir;
	}

	public AppID getAppId() {
		return appId;
	}

	public String getBaseDir() {
		return baseDir;
	}
}
