package com.philips.bluray.media.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Media settings, read from system properties of the same name. Every setting here is a timeout
 * in milliseconds; an unset or bad one takes the default.
 */
public class MediaProperties {

    public static final int DEFAULT_TIMEOUT = 5000;

    public static int getIntProperty(final String name) {
        return ((Integer) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return Integer.getInteger(name, DEFAULT_TIMEOUT);
            }
        })).intValue();
    }
}
