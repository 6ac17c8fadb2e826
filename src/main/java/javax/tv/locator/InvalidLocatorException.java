package javax.tv.locator;

/**
 * Thrown when a locator does not name a valid resource.
 */
public class InvalidLocatorException extends Exception {

    private Locator locator;

    public InvalidLocatorException(Locator locator) {
        this.locator = locator;
    }

    public InvalidLocatorException(Locator locator, String reason) {
        super(reason);
        this.locator = locator;
    }

    public Locator getInvalidLocator() {
        return locator;
    }
}
