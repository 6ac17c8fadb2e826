package com.philips.bluray.application.lifecycle;

import com.philips.bluray.io.dsmcc.JarInfo;

import java.io.File;
import java.util.StringTokenizer;

/** Where an application's classes are found on the player. */
public final class BDJEnv {
	private BDJEnv() {
	}

	/**
	 * The ';'-separated class path of an application: its base directory, then each entry of the
	 * classpath extension, all resolved to their directories under the jar root.
	 */
	public static String getAbsoluteClassPaths(String baseDirectory, String classPathExtension) {
		StringBuffer sb = new StringBuffer(JarInfo.resolveBaseDir(baseDirectory)).append(File.separator);
		if (classPathExtension != null) {
			StringTokenizer st = new StringTokenizer(classPathExtension, ";");
			while (st.hasMoreTokens()) {
				sb.append(';').append(JarInfo.resolveBaseDir(st.nextToken())).append(File.separator);
			}
		}
		return sb.toString();
	}
}
