package org.davic.resources;

import java.util.EventObject;

/**
 * Tells that a resource became available or unavailable; the source is the resource.
 */
public class ResourceStatusEvent extends EventObject
{
    public ResourceStatusEvent(Object source)
    {
        super(source);
    }
}
