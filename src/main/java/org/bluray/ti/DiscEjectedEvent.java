package org.bluray.ti;

/**
 * Marks an ejection; its class alone sets it apart from other status events.
 */
public class DiscEjectedEvent extends DiscStatusEvent {
    public DiscEjectedEvent(Object source) {
        super(source);
    }
}
