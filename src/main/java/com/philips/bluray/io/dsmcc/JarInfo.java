package com.philips.bluray.io.dsmcc;

import com.philips.bluray.application.util.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.dvb.application.AppID;

/**
 * Mount information of a single jar file of the current disc.
 */
public final class JarInfo {
	private final String discId;

	/**
	 * Both prefixes are built from the same property, so the "Url" variants below return exactly
	 * the same string as the plain ones.
	 */
	public static final String MOUNT_POINT_PREFIX = System.getProperty("bluray.jar.root")+File.separator;
	public static final String MOUNT_POINT_PREFIX_URL = System.getProperty("bluray.jar.root")+File.separator;
	
	/**
	 * Number of digits used in representation of the Jar file ID.
	 */
	public static final int MOUNT_POINT_JAR_FILE_ID_LENGTH = 5;
	
	private int jarFileId = 0;
	private int version = 0;
	private String jarFileIdString = null;
	private String mountPoint = null;
	private BDManifest manifest = null;
	private Collection appIdList = new ArrayList();
	private Collection baseJarAppIds = null;
	
	public final String getMountPointExJarId() {
		StringBuffer sb = new StringBuffer(MOUNT_POINT_PREFIX+discId);
		sb.append(File.separator);
		return sb.toString();
	}
	
	public final String getMountPointUrlExJarId() {
		StringBuffer sb = new StringBuffer(MOUNT_POINT_PREFIX_URL+discId);
		sb.append(File.separator);
		return sb.toString();
	}
	
	/**
	 * @param baseDir the base directory of the file system, relative to the JAR file
	 * @return the resolved base directory
	 */
	public static final String resolveBaseDir(String baseDir) {
		// baseDir must be non-empty, since charAt(0) is read before any length check.
		StringBuffer sb = new StringBuffer(baseDir);
		int leng;
		if (sb.charAt(0)!='/') {
			sb.insert(0, File.separatorChar);
		}
		// Only one trailing '/' is removed, so "abc//" keeps one slash.
		if (sb.charAt(sb.length()-1)=='/') {
			// remove trailing slash
			sb.delete(sb.length()-1,sb.length());
		}
		if (sb.length()>6 && sb.charAt(6)!='/') {
			sb.insert(6, File.separatorChar);
		}
		leng = sb.length();
		if (File.separatorChar!='/') {
			for (int i=0; i<leng; i++) {
				if (sb.charAt(i)=='/') {
					sb.setCharAt(i, File.separatorChar);
				}
			}
		}
		// The disc ID is read at call time, not the one cached in a JarInfo. Example: "abc/"
		// becomes MOUNT_POINT_PREFIX + discId + "/abc" on '/' systems.
		String discId = AppInfo.getInstance().getLastDisc();
		sb.insert(0, discId);
		sb.insert(0, JarInfo.MOUNT_POINT_PREFIX);
		return sb.toString();
	}
	
	JarInfo(int jarFileId) {
		discId = AppInfo.getInstance().getLastDisc();
		this.jarFileId = jarFileId;
		StringBuffer sb = new StringBuffer(Integer.toString(jarFileId));
		// Left-pads with zeros to five digits, e.g. 42 gives "00042". IDs that already have five
		// or more digits are kept as they are.
		for (int i=sb.length(); i<MOUNT_POINT_JAR_FILE_ID_LENGTH; i++) {
			sb.insert(0, '0');
		}
		jarFileIdString = sb.toString();
		sb = new StringBuffer(MOUNT_POINT_PREFIX);
		sb.append(discId);
		sb.append(File.separator);
		sb.append(jarFileIdString);
		sb.append(File.separator);
		// For example, this gives prefix + discId + "/00042/". It always ends with a separator, so
		// file names can be appended directly.
		mountPoint = sb.toString();
	}
	
	public synchronized boolean isMounted() {
		AppID appId = AppInfo.getAppId();
		// Apps in the base-jar set count as mounted without ever calling mount(). unmount and
		// unmountAll do not affect them. The list is read under the lock it is changed under.
		return (baseJarAppIds != null && baseJarAppIds.contains(appId)) || appIdList.contains(appId);
	}
	
	/**
	 * @return path to mount point as an absolute file path. ends with a separator
	 */
	public String getMountPoint() {
		return mountPoint;
	}
	
	public synchronized void mount() {
		// Adds current app Id to list of apps holding the Jar in memory
		appIdList.add(AppInfo.getAppId());
	}
	
	public synchronized void unmount() {
		// Deletes current app Id from list
		appIdList.remove(AppInfo.getAppId());
	}

	public synchronized void unmountAll() {
		appIdList.clear();
	}
	
	/**
	 * Unmounts all jars for terminated applications.
	 *  
	 * @param appsInUse an array of all currently active applications 
	 * 			coming from the <code>AppsDatabase</code>
	 */
	synchronized void unmountForTerminatedApps(AppID[] appsInUse) {
		// Matching relies on AppID.equals. Entries whose app is not in the active array are
		// removed in place.
		Collection appsActive = Arrays.asList(appsInUse);
		Iterator itAppId = appIdList.iterator();
		while (itAppId.hasNext()) {
			AppID id = (AppID)itAppId.next();
			// Delete all the ids of applications which are no longer active
			if (!appsActive.contains(id)) {
				itAppId.remove();
			}
		}
	}
	
	/**
	 * @return Returns the ID for currently mounted jar file.
	 */
	public int getJarFileId() {
		return jarFileId;
	}
	
	/**
	 * @return Returns the ID for currently mounted jar file as string.
	 */
	public String getJarFileIdString() {
		return jarFileIdString;
	}
	
	/**
	 * Sets the application IDs for which this jar always counts as mounted.
	 */
	void setBaseJarAppIds(Collection baseJarAppIds) {
		this.baseJarAppIds = baseJarAppIds;
	}
	
	/**
	 * Returns a manifest of the currently mounted jar.
	 * 
	 * @return manifest of the currently mounted Jar file. 
	 */
	public BDManifest getManifest() {
		return manifest;
	}
	
	/**
	 * @return true if the manifest could be loaded, otherwise false
	 */
	public synchronized boolean loadManifest() {
		// Only a successful load is cached. After a failure, manifest stays null and the next call
		// retries the read.
		if (manifest==null) {
			manifest = BDManifest.createManifest(getMountPoint() + "META-INF" + File.separator + "MANIFEST.MF");
		}
		return manifest!=null;
	}
	
	void setManifestPath(String manifestPath) {
		// Unlike loadManifest, this always replaces the manifest, and sets it to null if the file
		// cannot be read.
		manifest = BDManifest.createManifest(manifestPath);
	}

	public int getVersion() {
		return this.version;
	}
	void setVersion(int version) {
		this.version = version;
	}	

}
