/*
 * Constants for request failure reasons; toString returns the name given to the protected
 * constructor, which subclasses may use to add more.
 */
package javax.tv.service;

/**
 * Why a request failed.
 */
public class SIRequestFailureType {

    public static final SIRequestFailureType DATA_UNAVAILABLE = new SIRequestFailureType("DATA_UNAVAILABLE");

    private String name;

    protected SIRequestFailureType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
