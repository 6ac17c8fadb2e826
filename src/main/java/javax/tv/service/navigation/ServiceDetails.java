/*
 * Service details, delivered asynchronously as an SIRetrievable, that lead back to their service.
 */
package javax.tv.service.navigation;

import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;

/**
 * Details of a service.
 */
public interface ServiceDetails extends SIRetrievable {

    Service getService();
}
