package javax.tv.service;

/**
 * Receives the outcome of an asynchronous request.
 */
public interface SIRequestor {

    void notifySuccess(SIRetrievable[] result);

    void notifyFailure(SIRequestFailureType reason);
}
