package org.dvb.net.rc;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* 
* BluRay Permission corresponding to a target: entry in the related service information.
*/
public class RCPermission extends BasicPermission 
{
	private static final String WILDCARD = "*";
	private static final char INTL_COUNTRY_PREFIX = '+';
	private static final String TARGET = "target:";
	private static final String DEFAULT = "default";
	private boolean hasWildcard = false;

	// A valid permission is either "target:default" or "target:" followed by an optional
	// international prefix '+' and digits, optionally ending with the '*' wildcard.
	boolean isValid = false;

	public RCPermission(String name) 
	{
		this(name, null);
	}
	
	public RCPermission(String name, String actions) 
	{
		super(name, actions);
		// Must run before checkValidity, which reads hasWildcard to leave a trailing '*' out of
		// the character check.
		hasWildcard = name.endsWith(WILDCARD);
		isValid = checkValidity(name);
	}
	
	@Override
	public boolean implies(Permission permission) 
	{
		// An invalid permission implies nothing, and an invalid argument is never implied.
		boolean returnValue = false;
		
		// if this permission is not valid, don't bother check anything else: permission is not implied.
		if ( isValid ) 
		{
			if ( permission instanceof RCPermission )
			{
				// if the aPermission is valid, test if it is implied by this.
				if ( ((RCPermission) permission).isValid )
				{
					String aPermissionName = permission.getName();
					String thisPermissionName = getName();
					
					// check if names are not null
					if ( aPermissionName != null && thisPermissionName != null )
					{
						// Prefix match: "target:+44*" implies both "target:+441234" and
						// "target:+44" itself.
						if ( hasWildcard )
						{
							String targetString = thisPermissionName.substring(0, thisPermissionName.length() - 1);
							returnValue = aPermissionName.startsWith(targetString);
						}
						else
						{
							// Exact match only, so "target:1" does not imply "target:1*".
							returnValue = aPermissionName.equals(thisPermissionName);
						}
					}
				}
			}
		}
	
		return returnValue;
	}


	/**
	 * Accepts "target:default" exactly, or "target:" followed by an optional '+' in the first
	 * position and then only digits, with a trailing '*' allowed. "target:" and "target:*" pass
	 * too, since the loop then checks no characters.
	 */
	private boolean checkValidity(String permissionName)
	{
		boolean validPermission = false;
		
		// correct permission based on name?
		if ( permissionName.startsWith(TARGET) )
		{
			// shortcut to default entry
			if ( permissionName.endsWith(DEFAULT) )
			{
				// valid if target:default and nothing more.
				validPermission = permissionName.length() == TARGET.length() + DEFAULT.length(); 
			}
			else
			{
				validPermission = true;
				
				// Permission is potentially valid?
				if ( validPermission )
				{
					// check all characters in permission to test validity.
					// Remark: This is only a partial test as name shall only be digits or international prefix.
					int iterateMax = permissionName.length();
					iterateMax -= ( hasWildcard? 1 : 0);

					// iterate over remaining characters and test
					for (int i = TARGET.length(); i < iterateMax; i++)
					{
						char position = permissionName.charAt(i);
						// '+' is accepted only directly after "target:", so "target:1+2" is
						// rejected.
						if ( ! ((i == TARGET.length() && position == INTL_COUNTRY_PREFIX) || Character.isDigit(position)) )
						{
							validPermission = false;
							break;
						}
					}
				}
			}
		}
		
		
		return validPermission;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object aPermission)
	{
		boolean isEqual;
		if ( aPermission == this )
		{
			isEqual = true;
		}
		else if ( !(aPermission instanceof RCPermission) )
		{
			isEqual = false;
		}
		else
		{
			RCPermission permission = (RCPermission)aPermission;
			
			// compare all private members
			isEqual = getName().equals(permission.getName()) && (isValid == permission.isValid);
		}
		
		return isEqual;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Uses the name only, which is consistent with equals because equal permissions always
		// share a name.
		return getName().hashCode();
	}

	
	/* (non-Javadoc)
	 * @see java.security.BasicPermission#newPermissionCollection()
	 */
	public PermissionCollection newPermissionCollection()
	{
		return new RCPermissionCollection();
	}


	/**
	 * This class provides implies() support for instances of type RCPermission,
	 * supporting the wildcard behaviour defined in the RCPermission class.
	 */
	final class RCPermissionCollection extends PermissionCollection
	{
		/**
		 * Keyed by permission name. All entries share the class of the first one added.
		 */
		private transient Map perms;
		private boolean all_allowed;
		private Class permClass = null;
	
		public RCPermissionCollection()
		{
			perms = new HashMap(11);
			all_allowed = false;
		}
	
		public void add(Permission permission)
		{
			if (!(permission instanceof RCPermission))
				throw new IllegalArgumentException("invalid permission: " +
						permission);
			if (isReadOnly())
				throw new SecurityException("attempt to add a Permission to " +
						"a readonly PermissionCollection");
	
			RCPermission basicPermission = (RCPermission) permission;
			// The first permission fixes permClass, and later ones of another class are rejected.
			// Until then permClass is null, so implies returns false for everything.
			if (perms.size() == 0)
				permClass = basicPermission.getClass();
			else if (basicPermission.getClass() != permClass)
				throw new IllegalArgumentException("invalid permission: " +
						permission);
	
			perms.put(basicPermission.getName(), permission);
			// Once "target:*" is added, every RCPermission of permClass is implied, without the
			// validity checks done in RCPermission.implies.
			if (!all_allowed)
				if (basicPermission.getName().equals(TARGET + WILDCARD))
					all_allowed = true;
		}
	
		// Override the Permission.implies definition to do the following:
		//     1. check if target name matches that of specific permission requests
		//     2. check if a wildcard has been provided (*)
		public boolean implies(Permission permission)
		{
			if (!(permission instanceof RCPermission))
				return false;
	
			RCPermission bp = (RCPermission) permission;
			if (bp.getClass() != permClass)
				return false;
	
			if (all_allowed)
				return true;
	
			String name = bp.getName();
			// An entry with the exact name decides alone. Otherwise every entry, wildcards
			// included, is tried in turn.
			Permission exact = (Permission) perms.get(name);
			if (exact != null)
				return exact.implies(permission);
			else 
			{
				// no key found, do a linear search over all permissions
				Iterator permissions = perms.values().iterator();
				while (permissions.hasNext()) 
				{
					Permission currentPermission = (Permission)permissions.next();
					
					// only perform checks if an RCPermission has been found.
					if ( currentPermission instanceof RCPermission )
					{
						if ( currentPermission.implies(permission)) 
						{
							return true;
						}
					}
				}
			}
			
			return false;
		}
	
		public Enumeration elements()
		{
			return Collections.enumeration(perms.values());
		}
	}
}
