package com.philips.bluray.io.vfs;

/**
 * The firmware's virtual file system (the disc merged with downloaded data).
 */
public final class VFS {

	private VFS() {
	}

	/**
	 * @param path a path of the virtual file system
	 * @return the version of that file; 0 if it does not exist
	 */
	public static int getVersion(String path) {
		return nGetVersion(path);
	}

	private static native int nGetVersion(String path);
}
