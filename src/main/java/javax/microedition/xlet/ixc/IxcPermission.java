package javax.microedition.xlet.ixc;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;

/**
 * Permission to bind or look up an IXC name. A name "*" stands for every name, a name ending in
 * "*" for every name starting with what comes before it. Actions: "bind" and/or "lookup".
 */
public final class IxcPermission extends BasicPermission
{
    private static final int BIND = 1;
    private static final int LOOKUP = 2;

    private final int mask;

    public IxcPermission(String name, String actions)
    {
        super(name);
        int m = 0;
        String[] parts = actions.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            String a = parts[i].trim().toLowerCase();
            if (a.equals("bind")) m |= BIND;
            else if (a.equals("lookup")) m |= LOOKUP;
            else throw new IllegalArgumentException("invalid action: " + parts[i]);
        }
        mask = m;
    }

    int getMask()
    {
        return mask;
    }

    /** True when this name covers the other's name, whatever the actions. */
    boolean impliesIgnoreMask(IxcPermission p)
    {
        String name = getName();
        if (name.endsWith("*")) return p.getName().startsWith(name.substring(0, name.length() - 1));
        return name.equals(p.getName());
    }

    public boolean implies(Permission p)
    {
        if (!(p instanceof IxcPermission)) return false;
        IxcPermission ip = (IxcPermission) p;
        return (mask & ip.mask) == ip.mask && impliesIgnoreMask(ip);
    }

    public String getActions()
    {
        return mask == BIND ? "bind" : mask == LOOKUP ? "lookup" : "bind,lookup";
    }

    public boolean equals(Object o)
    {
        return o instanceof IxcPermission && ((IxcPermission) o).mask == mask && super.equals(o);
    }

    public int hashCode()
    {
        return super.hashCode() ^ mask;
    }

    public PermissionCollection newPermissionCollection()
    {
        return new IxcPermissionCollection();
    }
}
