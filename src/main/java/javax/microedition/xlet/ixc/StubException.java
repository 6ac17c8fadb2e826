package javax.microedition.xlet.ixc;

import java.rmi.RemoteException;

/** Thrown when no stub can be made for a Remote object. */
public class StubException extends RemoteException
{
    public StubException(String s)
    {
        super(s);
    }

    public StubException(String s, Exception ex)
    {
        super(s, ex);
    }
}
