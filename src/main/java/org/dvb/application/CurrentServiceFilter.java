package org.dvb.application;

/** Accepts the applications bound to the current service (title). */
public class CurrentServiceFilter extends AppsDatabaseFilter {
    public boolean accept(AppID appid) {
        AppAttributes attributes = AppsDatabase.getAppsDatabase().getAppAttributes(appid);
        return attributes != null && attributes.getIsServiceBound();
    }
}
