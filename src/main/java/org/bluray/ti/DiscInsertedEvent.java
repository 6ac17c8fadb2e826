package org.bluray.ti;

/**
 * Marks an insertion; only its class tells it from DiscEjectedEvent.
 */
public class DiscInsertedEvent extends DiscStatusEvent {
    public DiscInsertedEvent(Object source) {
        super(source);
    }
}
