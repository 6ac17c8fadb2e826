package com.philips.bluray.security;

/**
 * The copy protection system (firmware): checks the disc root certificate digest against the one
 * the disc's protected data records.
 */
public class AACS {
	private static AACS instance = null;

	private AACS() {
	}

	public static synchronized AACS getInstance() {
		if (instance == null)
			instance = new AACS();
		return instance;
	}

	/** True only if the firmware holds the same digest for the current disc. */
	public boolean isRootDigestValid(byte[] digest) {
		return digest != null && nIsRootDigestValid(digest);
	}

	private static native boolean nIsRootDigestValid(byte[] digest);
}
