package com.philips.util.listener;

/**
 * Chooses how a listener manager delivers its events.
 */
public interface DispatchPolicy {

    Dispatcher getDispatcher();
}
