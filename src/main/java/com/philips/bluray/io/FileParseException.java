package com.philips.bluray.io;

import java.io.IOException;

/**
 * A file of the disc does not have the layout its parser expects.
 */
public class FileParseException extends IOException {

	public FileParseException(String message) {
		super(message);
	}
}
