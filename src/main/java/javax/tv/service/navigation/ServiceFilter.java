package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Chooses the services a filtered list keeps.
 */
public abstract class ServiceFilter {

    protected ServiceFilter() {
    }

    public abstract boolean accept(Service service);
}
