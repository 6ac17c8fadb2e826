/*
 * Reports the locators of the service content it handles.
 */
package javax.tv.service.selection;

import javax.tv.locator.Locator;

public interface ServiceContentHandler {
    Locator[] getServiceContentLocators();
}
