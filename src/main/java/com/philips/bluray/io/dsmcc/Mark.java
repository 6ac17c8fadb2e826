package com.philips.bluray.io.dsmcc;

/**
 * A playlist mark at which a stream event fires, with the data it carries.
 */
public final class Mark {
	private final byte[] payload;
	private final Integer eventId;

	/** The playlist and mark ids are the key it is kept under (StreamEventMessage.getMarks). */
	Mark(int markId, int playListId, byte[] payload, Integer eventId) {
		this.payload = payload;
		this.eventId = eventId;
	}

	public Integer getEventId() {
		return eventId;
	}

	public byte[] getPayload() {
		return payload;
	}
}
