package org.dvb.application;

import java.util.BitSet;

import org.davic.net.Locator;

/** The icon of an application: where its files are and which of them exist. */
public class AppIcon {
    private final Locator locator;
    private final BitSet flags;

    protected AppIcon(Locator locator, BitSet flags) {
        this.locator = locator;
        this.flags = flags;
    }

    public Locator getLocator() {
        return locator;
    }

    public BitSet getIconFlags() {
        return (BitSet) flags.clone();
    }
}
