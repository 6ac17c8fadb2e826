/*
 * Wraps a URL string that toExternalForm and toString return unchanged; equality and hashing both
 * use String.valueOf(url), so the two always agree.
 */
package org.davic.net;

/**
 * A locator kept as its URL string.
 */
public class Locator implements javax.tv.locator.Locator {

    protected String url;

    public Locator(String url) {
        this.url = url;
    }

    public String toExternalForm() {
        return url;
    }

    public String toString() {
        return url;
    }

    public boolean equals(Object o) {
        // Any Locator subclass qualifies, so a BDLocator equals a plain Locator with the same
        // text; a null URL matches the text "null".
        return o instanceof Locator && String.valueOf(url).equals(((Locator) o).url);
    }

    public int hashCode() {
        return String.valueOf(url).hashCode();
    }
}
