package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.util.ReadersWriter;

/** The lock that keeps the firmware's jar cache, the cache list and the database in step. */
public final class CacheLock {
	private static final ReadersWriter lock = new ReadersWriter();

	private CacheLock() {
	}

	public static ReadersWriter getReaderWriter() {
		return lock;
	}
}
