package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Receives the stream events an application subscribed to.
 */
public interface StreamEventListener extends EventListener {

    void receiveStreamEvent(StreamEvent e);
}
