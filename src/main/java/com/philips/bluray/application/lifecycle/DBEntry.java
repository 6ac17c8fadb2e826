/*
 * Pairs an application with its attributes in the database; the attributes can be replaced within
 * the package.
 */
package com.philips.bluray.application.lifecycle;

import org.bluray.application.AppAttributes;

/** One entry of the applications database: the application and its attributes. */
public class DBEntry {
	private Application application;
	private AppAttributes attributes;

	DBEntry(Application application, AppAttributes attributes) {
		this.application = application;
		this.attributes = attributes;
	}

	public Application getApplication() {
		return application;
	}

	public AppAttributes getAppAttributes() {
		return attributes;
	}

	void setAttribs(AppAttributes attributes) {
		this.attributes = attributes;
	}

	/**
	 * After dispose both getters return null, so callers must not use an entry once it is
	 * disposed.
	 */
	void dispose() {
		application = null;
		attributes = null;
	}
}
