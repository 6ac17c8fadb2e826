package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/**
 * A parsed stream file of a jar. Every such file starts with a header of eight ASCII bytes:
 * a four-letter type indicator and a four-digit version, e.g. "STRM0100".
 */
public abstract class StreamMessage {
	private static final int HEADER_LENGTH = 8;

	protected StreamMessage() {
	}

	/**
	 * Reads (skips) the common header.
	 */
	protected void parseStream(UnsignedByteEnabledInputStream in) throws IOException {
		in.read(new byte[HEADER_LENGTH]);
	}
}
