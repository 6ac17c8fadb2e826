package org.davic.resources;

/**
 * Stands for a resource an application holds or asks for.
 */
public interface ResourceProxy
{
    public ResourceClient getClient();
}
