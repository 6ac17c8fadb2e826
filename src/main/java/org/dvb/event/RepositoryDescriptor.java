/*
 * Pairs a ResourceClient with a repository name so it can serve as a ResourceProxy; getClient
 * returns the owner given at construction.
 */
package org.dvb.event;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * A named set of user events, as a resource.
 */
public class RepositoryDescriptor implements ResourceProxy
{
    private final ResourceClient client;

    private final String name;

    /**
     * Package-private, so descriptors are created only from org.dvb.event code.
     */
    RepositoryDescriptor(ResourceClient client, String name)
    {
        this.client = client;
        this.name = name;
    }

    public ResourceClient getClient()
    {
        return client;
    }

    public String getName()
    {
        return name;
    }
}
