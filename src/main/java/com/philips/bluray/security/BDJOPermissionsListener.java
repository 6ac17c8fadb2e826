package com.philips.bluray.security;

/**
 * Told by BDJOPermissions when the accessible files and directories of the title change.
 */
public interface BDJOPermissionsListener {
	void update();
}
