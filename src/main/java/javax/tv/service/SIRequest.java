package javax.tv.service;

/**
 * A pending asynchronous request for information.
 */
public interface SIRequest {

    boolean cancel();
}
