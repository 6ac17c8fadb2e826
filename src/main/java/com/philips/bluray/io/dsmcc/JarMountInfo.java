package com.philips.bluray.io.dsmcc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A mountable jar of the current disc and the applications whose base jar it is.
 */
public final class JarMountInfo {
	private final int jarFileId;
	private final Collection baseAppIds;

	/**
	 * @param jarFileId the jar file id (BDMV/JAR/<id>.jar)
	 * @param baseAppIds the AppIDs that have this jar as their base jar
	 */
	public JarMountInfo(Integer jarFileId, ArrayList baseAppIds) {
		this.jarFileId = jarFileId.intValue();
		this.baseAppIds = baseAppIds;
	}

	public int getJarFileId() {
		return jarFileId;
	}

	/** @return Collection of AppID */
	public Collection getBaseAppIds() {
		return baseAppIds;
	}
}
