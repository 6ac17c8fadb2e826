package com.philips.bluray.application.lifecycle;

import java.util.BitSet;

import org.bluray.net.BDLocator;
import org.dvb.application.AppIcon;

/** The icon signalled in the BDJO: a locator of the icon files in the base jar, and their flags. */
public class AppIconImpl extends AppIcon {
	public AppIconImpl(BDLocator locator, BitSet flags) {
		super(locator, flags);
	}
}
