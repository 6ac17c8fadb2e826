package javax.tv.service;

/**
 * Information that is delivered asynchronously through an SIRequestor.
 */
public interface SIRetrievable {
}
