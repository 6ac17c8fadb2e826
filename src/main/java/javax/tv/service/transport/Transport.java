package javax.tv.service.transport;

/**
 * A means by which services are delivered.
 */
public interface Transport {
}
