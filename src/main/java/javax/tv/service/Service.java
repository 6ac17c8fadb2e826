package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * A service, here a title of the disc.
 */
public interface Service {

    String getName();

    Locator getLocator();
}
