/*
 * Abstract entry point for service information; createInstance builds a new SIManagerImpl on each
 * call rather than returning one shared object.
 */
package javax.tv.service;

import com.philips.bluray.ti.SIManagerImpl;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

/**
 * Gives access to service information; here the titles of the disc.
 */
public abstract class SIManager {

    /**
     * Protected, so instances come only from subclasses.
     */
    protected SIManager() {
    }

    public static SIManager createInstance() {
        return new SIManagerImpl();
    }

    public abstract void setPreferredLanguage(String language);

    public abstract String getPreferredLanguage();

    /**
     * The information arrives through the SIRequestor's notifySuccess or notifyFailure, not as a
     * return value; the returned SIRequest lets the caller cancel the request.
     */
    public abstract SIRequest retrieveSIElement(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException;

    /**
     * Answers directly, unlike the retrieve methods, which report through a requestor.
     */
    public abstract Service getService(Locator locator) throws InvalidLocatorException, SecurityException;

    public abstract SIRequest retrieveServiceDetails(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException;

    public abstract SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
            throws InvalidLocatorException, SecurityException;

    public abstract ServiceList filterServices(ServiceFilter filter);

    public abstract Transport[] getTransports();

    public abstract String[] getSupportedDimensions();

    public abstract RatingDimension getRatingDimension(String name) throws SIException;

    public abstract void registerInterest(Locator locator, boolean active)
            throws InvalidLocatorException, SecurityException;
}
