/*
 * Checks which RCPermission names imply others. A trailing * covers any target with that prefix. A
 * fixed number does not imply a wildcard request. Names that do not parse as a target imply
 * nothing. A collection from newPermissionCollection that holds target:* implies the default
 * target.
 */
package org.dvb.net.rc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.PermissionCollection;

import org.junit.Test;

public class RCPermissionTest {
    @Test
    public void targetsAndWildcards() {
        assertTrue(new RCPermission("target:+44*").implies(new RCPermission("target:+441234")));
        assertFalse(new RCPermission("target:+44*").implies(new RCPermission("target:+331234")));
        // The request target:1* is broader than the fixed target:1, so the fixed name cannot cover
        // it.
        assertFalse(new RCPermission("target:1").implies(new RCPermission("target:1*")));
        assertTrue(new RCPermission("target:default").implies(new RCPermission("target:default")));
        // names that are not a target imply nothing and are never implied
        assertFalse(new RCPermission("target:12a").implies(new RCPermission("target:12a")));
        // Even the catch-all target:* must not imply a name that fails to parse as a target.
        assertFalse(new RCPermission("target:*").implies(new RCPermission("target:4-4")));

        PermissionCollection all = new RCPermission("target:*").newPermissionCollection();
        all.add(new RCPermission("target:*"));
        assertTrue(all.implies(new RCPermission("target:default")));
    }
}
