package com.philips.bluray.security;

import java.util.ArrayList;
import java.util.List;

/*
 * This class holds permissions information for BD-J / file access.
 */


public class BDJOPermissions {

	List accessibleFiles = new ArrayList();
	List accessibleDirs = new ArrayList();
	
	private BDJOPermissionsListener listener = null;
	
	BDJOPermissions() {
	}
	/**
	 * Created lazily on first getInstance. That method is synchronized, so only one instance is
	 * ever made.
	 */
	static BDJOPermissions instance = null;
	
	public synchronized static BDJOPermissions getInstance () {
		if( null == instance )
			instance = new BDJOPermissions();		
		return instance;
	}

	/*
	 * This method is used to update the accessible files and directories. It
	 * takes two lists as parameters (the list of accessible files and the list
	 * of accessible directories)
	 */
	public void setAccessibleFilesAndDirs(List _files, List _dirs) {
		// The lists are refilled in place, so lists returned earlier by the getters show the new
		// contents. Elements are copied, so later changes to _files and _dirs have no effect.
		accessibleFiles.clear();
		accessibleDirs.clear();
		
		int size = _files.size();
		for (int i = 0; i < size; i++)
			accessibleFiles.add(_files.get(i));
		
		size = _dirs.size();
		for (int i = 0; i < size; i++)
			accessibleDirs.add(_dirs.get(i));
		
		// notify listener that the permissions changed
		if (null != listener)
			listener.update();
	}

	public void addPermissionsChangeListener(BDJOPermissionsListener _listener) {
		// Only one listener is kept; adding a new one replaces the previous one.
		listener = _listener;
	}

	public void removePermissionsChangeListener() {
		listener = null;
	}
	
	/*
	 * Getters for lists of accessible files and accessible directories
	 */
	List getAccessibleFiles() {
		return accessibleFiles;
	}
	List getAccessibleDirs() {
		return accessibleDirs ;
	}
}
