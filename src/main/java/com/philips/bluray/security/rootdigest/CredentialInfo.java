/*
 * Keeps, for one application, an ordered list of grants, each made of a path, a FilePermission
 * action list and a root digest, and answers lookups against it. Every query builds one
 * FilePermission from the stored path and actions and one from the queried ones. A grant matches
 * when the stored permission implies the queried one, so the first match in insertion order
 * decides getRootDigest, isCredentialPath and removeCredentialPath. getPaths instead turns every
 * entry into a digest-prefixed path.
 */
package com.philips.bluray.security.rootdigest;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FilePermission;
import java.util.List;
import java.util.Vector;

public class CredentialInfo {
    private static final String ENTNAME = CredentialInfo.class.getName();

    /* data-parts in pathRootDigest list elements: */

    private static final int PATH_IDX = 0;

    private static final int ACTIONS_IDX = 1;

    private static final int DIGEST_IDX = 2;

    /**
     * Holds String[3] arrays indexed by PATH_IDX, ACTIONS_IDX and DIGEST_IDX; entries are only
     * appended by add and dropped by removeCredentialPath, and duplicates are kept.
     */
    private List pathRootDigest = null;

    public CredentialInfo() {
        this.pathRootDigest = new Vector();
    }

    /**
     * With no filter, the digest of the first matching entry is returned.
     */
    public String getRootDigest(String path, String actions) {
        return getRootDigest(path, actions, null);
    }

    /**
     * Returns the digest of the first matching entry whose root-extended path the filter accepts,
     * or null when no entry qualifies. An entry the filter rejects does not end the search; later
     * matches are still tried.
     */
    public String getRootDigest(String path, String actions, StringFilter filter) {
        Log.debug(ENTNAME,"getRootDigest: path = '" + path + "', actions = '" + actions + "', filter = '" + filter + "'");
        String rootDigest = null;
        final int nElements = this.pathRootDigest.size();

        for (int i = 0; i < nElements; i++) {
            String[] values = (String[]) this.pathRootDigest.get(i);
            if (matchPath(path, values[PATH_IDX], actions, values[ACTIONS_IDX])) {
                // build the root-extended path that the filter is checked against
                String tmpPath;
                if (path.startsWith(File.separator)) {
                    tmpPath = path;
                } else {
                    tmpPath = File.separator + path;
                }
                // For digest "abc" and path "x/y" with separator "/", tmpPath becomes "/x/y" and
                // the root-extended path "/abc/x/y".
                String rootExtendedPath = File.separator + values[DIGEST_IDX] + tmpPath;
                Log.debug(ENTNAME,"getRootDigest: rootExtendedPath = " + rootExtendedPath);
                if (filter == null || filter.pass(rootExtendedPath)) {
                    rootDigest = values[DIGEST_IDX];
                    break;
                }
            }
        }
        return rootDigest;
    }

    /**
     * The stored entry acts as the granted permission and the query as the requested one, so
     * stored "/data/-" with "read,write" matches "/data/a/b" with "read" but not the reverse;
     * FilePermission throws IllegalArgumentException for a null or unknown action list.
     */
    private boolean matchPath(String path, String value, String actions,
            String actionValue) {
        Log.debug(ENTNAME,"matchPath: matching '" + path + "', '" + actions + " => '" + value + "', '" + actionValue);
        FilePermission fileValue = new FilePermission(value, actionValue);
        FilePermission filePermission = new FilePermission(path, actions);
        return fileValue.implies(filePermission);
    }

    public void add(String path, String actions, String rootDigest) {
        String[] value = new String[3];
        value[PATH_IDX] = path;
        value[ACTIONS_IDX] = actions;
        value[DIGEST_IDX] = rootDigest;
        this.pathRootDigest.add(value);
    }

    public boolean isCredentialPath(String path, String actions) {
        boolean isCredential = false;
        final int nElements = this.pathRootDigest.size();
        Log.debug(ENTNAME,"isCredentialPath: found " + nElements + " entries in CredentialInfo list");
        for (int i = 0; i < nElements; i++) {
            String[] values = (String[]) this.pathRootDigest.get(i);
            if (matchPath(path, values[PATH_IDX], actions, values[ACTIONS_IDX])) {
                isCredential = true;
                break;
            }
        }
        return isCredential;
    }

    /**
     * Removes only the first matching entry; further matches stay in the list.
     */
    boolean removeCredentialPath(String path, String actions) {
        boolean removed = false;
        final int nElements = this.pathRootDigest.size();
        for (int i = 0; i < nElements; i++) {
            String[] values = (String[]) this.pathRootDigest.get(i);
            if (matchPath(path, values[PATH_IDX], actions, values[ACTIONS_IDX])) {
                this.pathRootDigest.remove(i);
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * @return The paths are a concatenation of separator + RootDigest + Path.
     */
    public String[] getPaths() {
        final int nElements = this.pathRootDigest.size();
        String[] paths = new String[nElements];
        for (int i = 0; i < paths.length; i++) {
            String[] pathValues = (String[]) this.pathRootDigest.get(i);
            paths[i] = File.separator + pathValues[DIGEST_IDX] + pathValues[PATH_IDX];
            // The entry is returned even when logged; the log fires when the concatenation holds a
            // doubled separator, the digest starts with one, or the path lacks a leading one, e.g.
            // digest "abc" with path "x" gives "/abcx".
            if ((paths[i].indexOf(File.separator + File.separator) != -1) ||
                 (pathValues[DIGEST_IDX].startsWith(File.separator)) ||
                 !(pathValues[PATH_IDX].startsWith(File.separator))) {
                Log.error(ENTNAME,"getPaths result[" + i + "]= " + paths[i]);
            }
        }
        return paths;
    }
}
