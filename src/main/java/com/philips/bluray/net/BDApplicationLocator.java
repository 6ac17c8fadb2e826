package com.philips.bluray.net;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/** Locates the content an application presents: a title of a disc, with an application tag. */
public class BDApplicationLocator extends BDLocator {
	private final int tag;

	public BDApplicationLocator(String discId, int titleNumber, int tag) throws InvalidLocatorException {
		super("bd://" + discId + "." + Integer.toHexString(titleNumber));
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
