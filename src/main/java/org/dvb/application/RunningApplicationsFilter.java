package org.dvb.application;

/** Accepts the applications that are loaded and not destroyed. */
public class RunningApplicationsFilter extends AppsDatabaseFilter {
    public boolean accept(AppID appid) {
        AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy(appid);
        if (proxy == null)
            return false;
        int state = proxy.getState();
        return state != AppProxy.NOT_LOADED && state != AppProxy.DESTROYED;
    }
}
