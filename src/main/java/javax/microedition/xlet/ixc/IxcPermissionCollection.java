/*
 * Holds IxcPermission objects in insertion order and decides whether they grant a requested
 * permission together, combining action masks across several held entries.
 */
package javax.microedition.xlet.ixc;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

final class IxcPermissionCollection extends PermissionCollection
{

    public IxcPermissionCollection()
    {
        perms = new ArrayList();
    }

    public void add(Permission permission)
    {
        // Only IxcPermission is accepted, and a read-only collection refuses additions with
        // SecurityException.
        if(!(permission instanceof IxcPermission))
            throw new IllegalArgumentException("invalid permission: " + permission);
        if(isReadOnly())
        {
            throw new SecurityException("attempt to add a Permission to a readonly PermissionCollection");
        } else
        {
            perms.add(permission);
            return;
        }
    }

    public boolean implies(Permission permission)
    {
        if(!(permission instanceof IxcPermission))
            return false;
        IxcPermission requested = (IxcPermission)permission;
        int desired = requested.getMask();
        int effective = 0;
        int needed = desired;
        int size = perms.size();
        for(int index = 0; index < size; index++)
        {
            IxcPermission held = (IxcPermission)perms.get(index);
            // A held permission counts only if it covers a still-needed mask bit and matches the
            // target apart from the mask. For desired 0b11, a held 0b01 gives effective 0b01 and
            // needed 0b10; a later held 0b10 raises effective to 0b11 and returns true. A zero
            // desired mask never passes this test, so implies returns false.
            if((needed & held.getMask()) != 0 && held.impliesIgnoreMask(requested))
            {
                effective |= held.getMask();
                if((effective & desired) == desired)
                    return true;
                needed = desired ^ effective;
            }
        }

        return false;
    }

    public Enumeration elements()
    {
        return Collections.enumeration(perms);
    }

    private transient List perms;
}
