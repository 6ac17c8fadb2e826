package com.philips.bluray.application.lifecycle;

import java.util.EventListener;

/** Receives the lifecycle commands of the firmware. */
public interface JPINativeEventListener extends EventListener {
	void jpiCommand(JPINativeEvent event);
}
