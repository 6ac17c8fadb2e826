/*
 * Forward cursor over a service list: hasNext, then nextService.
 */
package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Walks a ServiceList.
 */
public interface ServiceIterator {

    Service nextService();

    boolean hasNext();
}
