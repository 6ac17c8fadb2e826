/*
 * Checked exception, carrying only a reason message, for lack of resources.
 */
package javax.tv.service.selection;

public class InsufficientResourcesException extends Exception {
    public InsufficientResourcesException(String reason) {
        super(reason);
    }
}
