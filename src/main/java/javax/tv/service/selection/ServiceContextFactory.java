/*
 * Abstract factory for service contexts; getInstance delegates to ServiceContextFactoryImpl, and
 * createServiceContext may refuse with InsufficientResourcesException.
 */
package javax.tv.service.selection;

import com.philips.bluray.ti.selection.ServiceContextFactoryImpl;

public abstract class ServiceContextFactory {
    protected ServiceContextFactory() {
    }

    public static ServiceContextFactory getInstance() {
        return ServiceContextFactoryImpl.getInstance();
    }

    public abstract ServiceContext createServiceContext() throws InsufficientResourcesException;

    public abstract ServiceContext[] getServiceContexts();
}
