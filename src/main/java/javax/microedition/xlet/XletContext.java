package javax.microedition.xlet;

import java.awt.Container;

/**
 * An xlet's view of its environment (the members the IXC code uses).
 */
public interface XletContext
{
    public void notifyDestroyed();

    public void notifyPaused();

    public Object getXletProperty(String key);

    public void resumeRequest();

    public Container getContainer() throws UnavailableContainerException;

    /** The class loader of the xlet; IXC builds the stubs it imports there. */
    public ClassLoader getClassLoader();
}
