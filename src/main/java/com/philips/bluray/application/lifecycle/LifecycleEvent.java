package com.philips.bluray.application.lifecycle;

import java.util.EventObject;

/** Tells a new state of the BD-J subsystem (0 stopped, 3 running, 13 disc ejected...). */
public class LifecycleEvent extends EventObject {
	private final int state;

	public LifecycleEvent(int state, Object source) {
		super(source);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
