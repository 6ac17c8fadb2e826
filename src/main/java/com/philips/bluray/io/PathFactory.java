package com.philips.bluray.io;

import java.io.File;

/** Paths of the disc (the virtual file system) and of the binding unit data area. */
public final class PathFactory {
	private PathFactory() {
	}

	/** The disc root folder, property bluray.vfs.root. */
	public static String getRootVfs() {
		return System.getProperty("bluray.vfs.root");
	}

	/** The binding unit data area, property bluray.bindingunit.root; null when there is none. */
	public static String getRootBnd() {
		return System.getProperty("bluray.bindingunit.root");
	}

	public static String getPath(String root, String relative) {
		return new File(root, relative).getPath();
	}

	/** A path on the disc. */
	public static String getPathVfs(String relative) {
		return getPath(getRootVfs(), relative);
	}

	/** The disc file of a jar id ("00000") when type is 1, else the directory of that name. */
	public static String getPathVfs(String jarId, int type) {
		return getPathVfs("BDMV" + File.separator + "JAR" + File.separator + jarId + (type == 1 ? ".jar" : ""));
	}
}
