/*
 * Checked exception thrown by Xlet lifecycle methods, optionally carrying a message.
 */
package javax.tv.xlet;

public class XletStateChangeException extends Exception {
    public XletStateChangeException() {
    }

    public XletStateChangeException(String s) {
        super(s);
    }
}
