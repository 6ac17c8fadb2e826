/*
 * Walks a service list by index, from 0 up to the list's size at each check.
 */
package com.philips.bluray.ti;

import java.util.NoSuchElementException;

import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceIterator;

/**
 * Walks a service list from its start.
 */
class ServiceIteratorImpl implements ServiceIterator {

    private ServiceListImpl list;
    private int next;

    ServiceIteratorImpl(ServiceListImpl list) {
        this.list = list;
    }

    public boolean hasNext() {
        return next < list.size();
    }

    public Service nextService() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Returns the service at the current index, then advances it.
        return list.getService(next++);
    }
}
