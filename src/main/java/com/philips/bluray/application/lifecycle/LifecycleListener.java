/*
 * Receives each LifecycleEvent that reports a new subsystem state.
 */
package com.philips.bluray.application.lifecycle;

import java.util.EventListener;

public interface LifecycleListener extends EventListener {
	void stateChange(LifecycleEvent event);
}
