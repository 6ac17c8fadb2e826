/*
 * Checked exception that XletContext.getContainer throws when it cannot supply a container.
 */
package javax.microedition.xlet;

public class UnavailableContainerException extends Exception
{
    public UnavailableContainerException()
    {
    }

    public UnavailableContainerException(String s)
    {
        super(s);
    }
}
