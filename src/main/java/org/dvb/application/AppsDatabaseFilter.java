/*
 * Predicate over AppIDs; subclasses decide which applications accept lets through.
 */
package org.dvb.application;

public abstract class AppsDatabaseFilter {
    public abstract boolean accept(AppID appid);
}
