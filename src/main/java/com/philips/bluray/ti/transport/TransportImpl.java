package com.philips.bluray.ti.transport;

import javax.tv.service.transport.Transport;

/**
 * The disc, the only means by which titles are delivered.
 */
public class TransportImpl implements Transport {
}
