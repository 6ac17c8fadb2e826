/*
 * Callback receiving ResourceStatusEvent objects whose source is the affected resource.
 */
package org.davic.resources;

import java.util.EventListener;

public interface ResourceStatusListener extends EventListener
{
    public void statusChanged(ResourceStatusEvent event);
}
