package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.vfs.VFS;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.dvb.application.AppID;

public final class JarInfoManager {
	/**
	 * Evaluated once at class initialisation. It decides whether jars with unchanged IDs are still
	 * checked for new VFS versions.
	 */
	static boolean vfsSupported = PathFactory.getRootBnd()!=null;

	private static final Map jarInfoList = new Hashtable();

	/**
	 * A copy of the array submitted last by setMountableJars.
	 * Used for diff processing that detects changes in the currently available set of jars. 
	 */
	private static int[] currentJarFileIDs;
	
	public static final JarInfo getJarInfo(int jarFileId) {
		JarInfo ji = null;
		synchronized (jarInfoList) {
			ji = (JarInfo)jarInfoList.get(new Integer(jarFileId));
		}
		return ji;
	}

	public static final void setMountableJars(JarMountInfo[] jarMountInfoList) {
		int i;
		int jdx; // -- jarFileIds index --
		int idx; // -- currentJarFileIDs index --
		int[] jarFileIds = new int[jarMountInfoList.length];
		JarInfo ji = null;
		synchronized (jarInfoList) {
			// An empty table, at start-up or after flush removed everything, means all JarInfos
			// are built fresh with their base app IDs.
			if (jarInfoList.isEmpty()) {
				// initialization
				for (int jdxInit=0; jdxInit<jarMountInfoList.length; jdxInit++) {
					jarFileIds[jdxInit] = jarMountInfoList[jdxInit].getJarFileId();
					ji = new JarInfo(jarFileIds[jdxInit]);
					ji.setBaseJarAppIds(jarMountInfoList[jdxInit].getBaseAppIds());
					jarInfoList.put(new Integer(jarFileIds[jdxInit]), ji);
				}
			} else {
				int leng;
				int jdxUpdate;
				leng = jarMountInfoList.length;
				for (i=0; i<leng; i++) {
					jarFileIds[i] = jarMountInfoList[i].getJarFileId();
				}
				// -- pre-processing: sort both arrays --
				Arrays.sort(currentJarFileIDs);
				// Both arrays must be sorted for the merge. currentJarFileIDs is sorted in place.
				Arrays.sort(jarFileIds);
				/*
				 * Check whether an incremental update is needed. This is true if
				 * 1. there is VFS support (jar versions may have changed)
				 * 2. the set of jar file IDs has changed
				 */
				if (vfsSupported || !Arrays.equals(currentJarFileIDs, jarFileIds)) {
					jdx = 0;
					idx = 0;
					int kdx;
					kdx = currentJarFileIDs.length;
					// merge both sorted arrays: add new jars, remove vanished ones, update the rest
					while (jdx<jarFileIds.length || idx<kdx) {
						if ( (idx==kdx) ||
							 (jdx!=jarFileIds.length &&
							  jarFileIds[jdx]<currentJarFileIDs[idx]) ) {
							addJarInfoToList(jarFileIds[jdx]);
							jdx++;
						} else if ((jdx==jarFileIds.length) ||
							    (jarFileIds[jdx]>currentJarFileIDs[idx]) ) {
							removeJarInfoFromList(currentJarFileIDs[idx]);
							idx++;
						} else {
							updateJarInfo(jarFileIds[jdx]);
							jdx++;
							idx++;
						}
					}
				}
				/*
				 * -- copy reference information for base jar applications --
				 */
				for (jdxUpdate=0; jdxUpdate<jarMountInfoList.length; jdxUpdate++) {
					ji = getJarInfo(jarMountInfoList[jdxUpdate].getJarFileId());
					synchronized (ji) {
						ji.setBaseJarAppIds(jarMountInfoList[jdxUpdate].getBaseAppIds());
					}
	
				}
			}
		}
		currentJarFileIDs = jarFileIds;
	}
	
	static final void addJarInfoToList(int jarFileId) {
		JarInfo ji = new JarInfo(jarFileId);
		jarInfoList.put(new Integer(jarFileId), ji);
	}
	
	private static final void removeJarInfoFromList(int jarFileId) {
		Integer jarId = new Integer(jarFileId);
		JarInfo ji = (JarInfo)jarInfoList.get(jarId);
		// Mounted apps are cleared before the entry is dropped, so a caller still holding this
		// JarInfo sees only its base apps as mounted.
		ji.unmountAll();
		jarInfoList.remove(jarId);
	}

	private static final void updateJarInfo(int jarFileId) {
		if (vfsSupported) {
			Integer jarId = new Integer(jarFileId);
			JarInfo ji = (JarInfo)jarInfoList.get(jarId);
			int oldVfsVersion = ji.getVersion();
			// The version is read from BDMV/JAR/<five-digit id>.jar. A new JarInfo starts at
			// version 0, so its first check after being added replaces it if VFS reports a
			// non-zero version.
			int currentVfsVersion = VFS.getVersion(PathFactory.getPathVfs("BDMV"+File.separator+"JAR"+File.separator+ji.getJarFileIdString()+".jar"));
			if (currentVfsVersion!=oldVfsVersion) {
				/*
				 * The jar info is replaced without closing the files in the given
				 * directory or unloading corresponding objects.
				 */
				JarInfo ji2 = new JarInfo(jarFileId);
				// The replacement starts with no mounted apps and no manifest, so apps must mount
				// it again.
				jarInfoList.put(new Integer(jarFileId), ji2);
				ji2.setVersion(currentVfsVersion);
			}
		}
	}

	public static final void unmountUnusedJars(AppID[] activeApps) {
		// The table lock keeps setMountableJars from changing the table during the walk.
		synchronized (jarInfoList) {
			if (!jarInfoList.isEmpty()) {
				Iterator it = jarInfoList.values().iterator();
				while (it.hasNext()) {
					JarInfo ji = (JarInfo)it.next();
					ji.unmountForTerminatedApps(activeApps);
				}
			}
		}
	}
	
	public static final void flush() {
		// An empty list removes every JarInfo through the merge, and leaves currentJarFileIDs
		// empty.
		setMountableJars(new JarMountInfo[0]);
		StreamMessageManager.flush();
	}

}
