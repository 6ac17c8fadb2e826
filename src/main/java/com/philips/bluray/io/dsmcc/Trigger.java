package com.philips.bluray.io.dsmcc;

/**
 * A named stream event of a stream-event file.
 */
public final class Trigger {
	private final String triggerName;
	private final int eventId;

	Trigger(String triggerName, int eventId) {
		this.triggerName = triggerName;
		this.eventId = eventId;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public int getEventId() {
		return eventId;
	}
}
