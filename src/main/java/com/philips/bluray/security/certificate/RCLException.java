package com.philips.bluray.security.certificate;

import java.security.GeneralSecurityException;

/**
 * Thrown when the disc root certificates do not pass the copy protection check.
 */
public class RCLException extends GeneralSecurityException {
	public RCLException(String msg) {
		super(msg);
	}
}
