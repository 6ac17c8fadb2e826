package org.davic.resources;

/**
 * An application that holds resources and is asked to give them up.
 */
public interface ResourceClient
{
    /** Asks the client to give the resource up; true when it agrees. */
    public boolean requestRelease(ResourceProxy proxy, Object requestData);

    /** Tells the client the resource is taken away now. */
    public void release(ResourceProxy proxy);

    /** Tells the client the resource has been taken away. */
    public void notifyRelease(ResourceProxy proxy);
}
