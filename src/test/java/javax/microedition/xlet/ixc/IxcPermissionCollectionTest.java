package javax.microedition.xlet.ixc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.PermissionCollection;

import org.junit.Test;

public class IxcPermissionCollectionTest
{
    @Test
    public void wildcardNamesAndActionsAddUp()
    {
        PermissionCollection pc = new IxcPermission("*", "lookup").newPermissionCollection();
        pc.add(new IxcPermission("*", "lookup"));
        pc.add(new IxcPermission("/1/4001/*", "bind"));

        assertTrue(pc.implies(new IxcPermission("/7/2/any", "lookup")));
        // bind from the prefix entry, lookup from "*"
        assertTrue(pc.implies(new IxcPermission("/1/4001/svc", "bind,lookup")));
        assertFalse(pc.implies(new IxcPermission("/1/4002/svc", "bind")));
        assertFalse(new IxcPermission("/1/4001/svc", "bind").implies(new IxcPermission("/1/4001/svcX", "bind")));
    }
}
