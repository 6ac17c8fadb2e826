/*
 * Maps each application ID to its own CredentialInfo and forwards path and digest queries to it.
 * setRootDigest creates the per-application record on first use. Until then the lookups return
 * null, false or an empty array for that application, and flush drops every application's entries
 * at once.
 */
package com.philips.bluray.security.rootdigest;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.logger.Log;

import java.util.Hashtable;
import java.util.Map;

import org.dvb.application.AppID;

public class CredentialInfoStorage {
    private static final String ENTNAME = CredentialInfoStorage.class.getName();

    /**
     * Hashtable rejects null keys, so each method taking an AppID throws NullPointerException when
     * given null.
     */
    private final Map credentialInfos = new Hashtable();

    /**
     * Class constructor.
     */
    public CredentialInfoStorage() {
        super();
    }

    /**
     * Returns null both when the application has no record and when none of its entries match and
     * pass the filter.
     */
    public String getRootDigest(String path, String actions, AppID appID, StringFilter filter) {
        Log.debug(ENTNAME, "getRootDigest: path='" + path + "', actions='" + actions + "', appID=''" + appID);
        String rootDigest = null;
        CredentialInfo credentialInfo = (CredentialInfo) this.credentialInfos.get(appID);
        if (credentialInfo != null) {
            rootDigest = credentialInfo.getRootDigest(path, actions, filter);
        }
        return rootDigest;
    }

    public boolean isCredentialPath(String path, String actions, AppID appID) {
        boolean isCredentialPath = false;
        CredentialInfo credentialInfo = (CredentialInfo) this.credentialInfos.get(appID);
        if (credentialInfo != null) {
            Log.debug(ENTNAME, "isCredentialPath: found CredentialInfo for application: " + appID);
            isCredentialPath = credentialInfo.isCredentialPath(path, actions);
        } else {
            Log.debug(ENTNAME, "isCredentialPath: NOT found CredentialInfo for application: " + appID);
        }
        return isCredentialPath;
    }

    /**
     * Package-private; removes at most one entry, the first stored grant that implies the given
     * path and actions.
     */
    boolean removeCredentialPath(String path, String actions, AppID appID) {
        boolean removed = false;
        CredentialInfo credentialInfo = (CredentialInfo) this.credentialInfos.get(appID);
        if (credentialInfo != null) {
            removed = credentialInfo.removeCredentialPath(path, actions);
        }
        return removed;
    }

    public void setRootDigest(String path, String actions, String rootDigest, AppID appID) {
        Log.debug(ENTNAME, "setRootDigest: path = '" + path +
                     "', actions = '" + actions + "', rootDigest = '" + rootDigest + "', appID = '" + appID + "'");
        // The get-then-put runs under the map lock so two callers registering the first path of an
        // application cannot each create a record and lose one of them.
        synchronized (this.credentialInfos) {
            CredentialInfo credentialInfo = (CredentialInfo) this.credentialInfos
                    .get(appID);
            if (credentialInfo == null) {
                credentialInfo = new CredentialInfo();
                this.credentialInfos.put(appID, credentialInfo);
            }
            credentialInfo.add(path, actions, rootDigest);
        }
    }

    public void flush() {
        synchronized (this.credentialInfos) {
            this.credentialInfos.clear();
        }
    }

    /**
     * The returned paths follow CredentialInfo.getPaths, separator plus digest plus path per
     * entry.
     */
    public String[] getPaths(AppID appID) {
        CredentialInfo credentialInfo = (CredentialInfo) this.credentialInfos.get(appID);
        if (credentialInfo == null) {
            return new String[0];
        }
        return credentialInfo.getPaths();
    }
}
