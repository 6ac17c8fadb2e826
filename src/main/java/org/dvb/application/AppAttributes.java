/*
 * Read-only description of an application: names, profiles and versions, service binding,
 * startability, identity, icon, priority, locator and properties. Name lookup by language and
 * version lookup by profile throw checked exceptions.
 */
package org.dvb.application;

import org.davic.net.Locator;

public interface AppAttributes {
    int DVB_J_application = 1;

    int getType();

    String getName();

    String getName(String language) throws LanguageNotAvailableException;

    String[][] getNames();

    String[] getProfiles();

    int[] getVersions(String profile) throws IllegalProfileParameterException;

    boolean getIsServiceBound();

    boolean isStartable();

    AppID getIdentifier();

    AppIcon getAppIcon();

    int getPriority();

    Locator getServiceLocator();

    Object getProperty(String index);

    boolean isVisible();
}
