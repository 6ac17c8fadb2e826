package javax.tv.locator;

/**
 * A reference to a broadcast or disc resource, known by its URL form.
 */
public interface Locator {

    String toExternalForm();
}
