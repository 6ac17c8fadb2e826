/*
 * Maps a lifecycle state number to its name for log output.
 */
package com.philips.bluray.application.lifecycle;

/** Names of the application manager's lifecycle states, for the log. */
final class LifecycleState {
	private LifecycleState() {
	}

	static String getName(int state) {
		switch (state) {
		case 0: return "STOPPED";
		case 1: return "STARTING";
		case 3: return "RUNNING";
		case 4: return "STOPPING";
		case 5: return "STOPPED_BY_STOP";
		case 12: return "EJECTING";
		case 13: return "EJECTED";
		case 20: return "TITLE_CHANGE_STOPPING";
		case 23: return "TITLE_CHANGE_STARTING";
		case 24: return "TITLE_CHANGE_STOPPED";
		case 25: return "SUSPENDING";
		case 26: return "DISPOSED";
		case 27: return "DISC_CHANGE_STOPPING";
		case 28: return "DISC_CHANGE_STOPPED";
		// A number with no name, e.g. 2, gives "UNKNOWN(2)", so the log still shows the raw value.
		default: return "UNKNOWN(" + state + ")";
		}
	}
}
