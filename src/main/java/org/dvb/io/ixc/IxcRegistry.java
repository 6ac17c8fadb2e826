/*
 * Adapts the DVB IXC calls, which take a javax.tv XletContext, to the javax.microedition IXC
 * registry. Each call wraps the caller's context in a cached XletContextImpl; the cache is
 * contextTable, guarded by ixcLock. Bind, unbind and rebind turn the wrapper's hex organisation
 * and application ids into a path of the form "/org/app/name" and delegate to the registry for
 * that wrapper. Every public method first calls init(), which registers a destroy listener on
 * demand. When an application is destroyed, that listener unbinds everything for its AppID, drops
 * its wrappers, and removes itself once no wrapper remains.
 */
package org.dvb.io.ixc;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import java.awt.Container;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.ixc.StubException;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;

public class IxcRegistry
{

    /**
     * Tag passed to Log for this class's messages; the context dump in cleanupListener logs under
     * a different tag.
     */
    private static final String ENTNAME = "org.dvb.io.ixc.IxcRegistry";

    /**
     * A mapping between javax.tv.xlet.XletContext instances and their
     * javax.microedition.xlet.XletContext wrappers. Guarded by ixcLock.
     */
    private static HashMap contextTable = new HashMap();

    /**
     * Monitor for access to the contextTable
     */
    private static final Object ixcLock = new Object();

    /**
     * Listener
     */
    static DestroyListener destroyListener = null;

    /**
     * Installs the destroy listener if not done yet.
     */
    private static synchronized void init()
    {
        // Both init() and cleanupListener() synchronize on the class, so registering and removing
        // the listener cannot interleave. Null means the listener was never registered, or
        // cleanupListener removed it after the last wrapper was gone.
        if (null == destroyListener)
        {
            destroyListener = new IxcDestroyListener();
            // Monitor if the Xlet is destroyed and unbind all its objects
            DestroyListenerManager.addListener(destroyListener);
        }
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private IxcRegistry()
    {
    }

    // -- Exported methods -----------------------------------------------------------
    public static Remote lookup(XletContext tvContext, String path) throws NotBoundException, RemoteException
    {
        // Show info.
        Log.debug(ENTNAME, "lookup up: called for:" + path + "tv-ctx = " + tvContext);

        // Check path (used by validatePath())
        if (path == null) throw new NullPointerException("Path is null");

        // The null check above is required because validatePath calls path.startsWith directly. A
        // malformed path throws IllegalArgumentException before init() runs, so no listener or
        // wrapper is created for it.
        validatePath(path);

        // Initialize
        init();

        // Delegate lookup to the Ixc registry
        Remote remoteObj = javax.microedition.xlet.ixc.IxcRegistry.getRegistry(getXletContext(tvContext)).lookup(path);

        Log.info(ENTNAME, "look up found = " + remoteObj + " for path =" + path);

        return remoteObj;
    }

    /**
     * Binds a Remote object under the path of the calling Xlet.
     * 
     * @param tvContext
     *            the javax.tv.xlet.XletContext of the exporting Xlet.
     * @param name
     *            a Remote object name. Don't add slashes.
     * @param remoteObj
     *            a Remote object.
     * @throws StubException
     *             in case no stub can be made for the object; nothing is bound
     * @throws AlreadyBoundException
     *             in case there is already an object bound with that name
     */
    public static void bind(XletContext tvContext, String name, Remote remoteObj) throws StubException, AlreadyBoundException
    {
        // These checks run before init(), so bad arguments neither register the listener nor cache
        // a wrapper.
        if (null == tvContext) throw new NullPointerException("XletContext is null");
        if (null == name) throw new NullPointerException("Remote object name is null");
        if (null == remoteObj) throw new NullPointerException("Remote object is null");

        // Perform initialization.
        init();

        // XletContext must be a non standard XletContext implementation
        XletContextImpl ctx = getXletContext(tvContext);
        // The AppID is parsed by the wrapper from the dvb.org.id and dvb.app.id properties, so a
        // caller can only bind under its own ids.
        AppID appId = ctx.getAppID();

        // Xlet destroyed check
        if (xletDestroyed(appId))
        {
            // Returns normally without binding anything and without an exception when the proxy is
            // missing or its state is DESTROYED or NOT_LOADED.
            Log.warning(ENTNAME, "bind: xletDestroyed: AppID = " + appId.getAID());
            return;
        }

        String org = Integer.toHexString(appId.getOID());
        String app = Integer.toHexString(appId.getAID());
        // Example: organisation 0x7fff, application 0x4001 and name "svc" give "/7fff/4001/svc",
        // which has the shape validatePath accepts on lookup.
        String fullName = "/" + org + "/" + app + "/" + name;

        // the registry used to bind
        javax.microedition.xlet.ixc.IxcRegistry registry = javax.microedition.xlet.ixc.IxcRegistry.getRegistry(ctx);

        try
        {
            Log.debug(ENTNAME, "binding ..");
            // An AlreadyBoundException from the registry is not caught here and reaches the caller
            // unchanged.
            registry.bind(fullName, remoteObj);
            Log.info(ENTNAME, "binded. Fullname '" + fullName + "' to '" + remoteObj + "'" + "for  javaxReg =" + registry);
        }
        catch (StubException e)
        {
            // Nothing was bound: the caller must learn it.
            Log.error(ENTNAME, e, "StubException occurred while binding " + name);
            throw e;
        }
    }

    /**
     * Builds the same "/org/app/name" path as bind, so only names under the caller's own ids can
     * be removed. Unlike bind and rebind, it does not check whether the application is destroyed.
     * NotBoundException propagates to the caller; an AccessException is logged and swallowed.
     */
    public static void unbind(XletContext tvContext, String name) throws NotBoundException
    {
        if (null == tvContext) throw new NullPointerException("XletContext is null");
        if (null == name) throw new NullPointerException("Remote object name is null");

        init();

        // XletContext must be a non standard XletContext implementation
        XletContextImpl ctx = getXletContext(tvContext);
        AppID appId = ctx.getAppID();
        String org = Integer.toHexString(appId.getOID());
        String app = Integer.toHexString(appId.getAID());
        String fullName = "/" + org + "/" + app + "/" + name;

        javax.microedition.xlet.ixc.IxcRegistry registry = javax.microedition.xlet.ixc.IxcRegistry.getRegistry(ctx);

        try
        {
            Log.debug(ENTNAME, "unbinding ." + fullName);
            registry.unbind(fullName);

            Log.info(ENTNAME, "unbound: fullName = " + fullName);
        }
        catch (AccessException e)
        {
            Log.error(ENTNAME, e, "AccessException occurred while unbinding " + name);
        }
    }

    /**
     * Replaces any existing binding for the name. A destroyed application returns silently, and
     * unlike bind this also writes no log line. A StubException is logged and rethrown; an
     * AccessException is only logged.
     */
    public static void rebind(XletContext tvContext, String name, Remote remoteObj) throws StubException
    {
        if (null == tvContext) throw new NullPointerException("XletContext is null");
        if (null == name) throw new NullPointerException("Remote object name is null");

        if (null == remoteObj) throw new NullPointerException("Remote object is null");

        init();

        // XletContext must be a non standard XletContext implementation
        XletContextImpl ctx = getXletContext(tvContext);
        AppID appId = ctx.getAppID();
        // xlet already destroyed => do nothing
        if (xletDestroyed(appId))
        {
            return;
        }
        String org = Integer.toHexString(appId.getOID());
        String app = Integer.toHexString(appId.getAID());
        String fullName = "/" + org + "/" + app + "/" + name;

        javax.microedition.xlet.ixc.IxcRegistry registry = javax.microedition.xlet.ixc.IxcRegistry.getRegistry(ctx);

        try
        {
            Log.debug(ENTNAME, "rebinding .." + fullName);
            registry.rebind(fullName, remoteObj);

            Log.info(ENTNAME, "rebound: fullName = " + fullName + " to " + remoteObj);
        }
        catch (StubException e)
        {
            Log.error(ENTNAME, e, "StubException occurred while rebinding " + name);
            throw e;
        }
        catch (AccessException e)
        {
            Log.error(ENTNAME, e, "AccessException occurred while rebinding " + name);
        }
    }

    /**
     * Returns every name the registry reports for this wrapper; the names are not filtered by the
     * caller's ids. A null result from the registry becomes an empty array, so callers never
     * receive null.
     */
    public static String[] list(XletContext tvContext)
    {
        Log.debug(ENTNAME, "list: called");
        init();

        XletContextImpl ctx = getXletContext(tvContext);

        javax.microedition.xlet.ixc.IxcRegistry registry = javax.microedition.xlet.ixc.IxcRegistry.getRegistry(ctx);

        String[] regObjs = registry.list();
        if (null == regObjs) regObjs = new String[0];

        AppID appId = ctx.getAppID();
        int currOrgId = appId.getOID();
        int currAppId = appId.getAID();

        // Show some info.
        Object orgId = tvContext.getXletProperty("dvb.org.id");
        Object xletCtxAppId = tvContext.getXletProperty("dvb.app.id");
        // The properties are parsed here only for the log lines below; a non-hex value throws
        // NumberFormatException from this method.
        int tvOrgId = Integer.parseInt((String) orgId, 16);
        int tvAppId = Integer.parseInt((String) xletCtxAppId, 16);

        String tvCtxOrgId = orgId.toString();
        String tvCtxAppId = xletCtxAppId.toString();

        // Logs the running application's ids from AppInfo next to the wrapper's ids and the raw
        // property strings, so the three sources can be compared.
        AppID id = AppInfo.getInstance().getAppContext().getAppId();
        Log.info(ENTNAME, "currentApp orgId =" + id.getOID() + "appId =" + id.getAID());
        Log.info(ENTNAME, "ixc context (orgId = " + currOrgId + "appId = " + currAppId);
        Log.info(ENTNAME, "tv  context (orgId = " + tvOrgId + "appId = " + tvAppId);
        Log.info(ENTNAME, "tv  ctx str (orgId = " + tvCtxOrgId + "appId = " + tvCtxAppId);

        Log.info(ENTNAME, "list: available objects:");
        for (int i = 0; i < regObjs.length; i++)
            Log.info(ENTNAME, "" + i + " : " + regObjs[i]);

        return regObjs;
    }

    /** All bindings for the specified appId are removed */
    private static void cleanupBindings(AppID appId)
    {
        Log.info(ENTNAME, "Cleaning: org=" + appId.getOID() + " appId=" + appId.getAID());

        // Holding ixcLock while iterating and removing stops getXletContext from adding or
        // returning a wrapper halfway through the cleanup.
        synchronized (ixcLock)
        {
            // iterate over a copy, entries are removed from the table
            for (Iterator it = ((Map) contextTable.clone()).keySet().iterator(); it.hasNext();)
            {
                XletContext ctx_key = (XletContext) it.next();
                XletContextImpl ctx_value = (XletContextImpl) contextTable.get(ctx_key);

                javax.microedition.xlet.ixc.IxcRegistry reg = javax.microedition.xlet.ixc.IxcRegistry
                        .getRegistry(ctx_value);

                // Matching is by AppID rather than by key, so when one application has several
                // distinct context objects, each of their wrappers is unbound and removed.
                if (null != ctx_value && ctx_value.appId.equals(appId))
                {
                    // unbind all
                    reg.unbindAll();

                    // remove instance
                    contextTable.remove(ctx_key);
                }
            }
        }
        Log.info(ENTNAME, "Cleanup ok");
    }

    /** Removes the listener once no contexts remain, otherwise logs the remaining ones */
    private static synchronized void cleanupListener()
    {
        // The listener is removed only when no wrapper is left; the next init() installs it again.
        // The table lock keeps a wrapper from being added between the check and the removal.
        synchronized (ixcLock)
        {
            // An empty table means no application still holds a wrapper, so the listener can go.
            // The next public call re-registers it through init().
            if (contextTable.isEmpty())
            {
                DestroyListenerManager.removeListener(destroyListener);
                destroyListener = null;
            }
            else
            {
                Log.debug(ENTNAME, "DestroyListener called, still has contexts");

                // Only logs the remaining wrappers; nothing is changed in this branch.
                for (Iterator it = contextTable.values().iterator(); it.hasNext();)
                {
                    final Object o = it.next();
                    Log.debug("TEMP", "context = " + o + "appId =" + ((XletContextImpl) o).getAppID());
                }
            }
        }
    }

    /**
     * Returns true when AppsDatabase has no proxy for the AppID, or when the proxy's state is
     * DESTROYED or NOT_LOADED. Any other state counts as alive.
     */
    private static boolean xletDestroyed(AppID appId)
    {
        boolean xletDestroyed = false;

        AppProxy exportingAppProxy = AppsDatabase.getAppsDatabase().getAppProxy(appId);
        if (exportingAppProxy == null)
        {
            Log.warning(ENTNAME, "Did not find proxy");
            xletDestroyed = true;
        }

        if (!xletDestroyed)
        {
            int cliState = exportingAppProxy.getState();
            // Xlet is inactive, no objects to bind
            if ((cliState == AppProxy.DESTROYED) || (cliState == AppProxy.NOT_LOADED))
            {
                Log.warning(ENTNAME, "Exporting Xlet is destroyed");
                xletDestroyed = true;
            }
        }
        return xletDestroyed;
    }

    /**
     * Returns one wrapper per context key, compared with the context's equals and hashCode, and
     * creates it the first time that context is seen. A null argument gives null. Doing the lookup
     * and the insert under the same lock means concurrent callers with one context share a single
     * wrapper. The wrapper stays cached until cleanupBindings removes it.
     */
    private static XletContextImpl getXletContext(XletContext xletContext)
    {
        XletContextImpl ctx = null;

        if (xletContext != null)
        {
            // check if we know the context
            synchronized (ixcLock)
            {
                if (contextTable.containsKey(xletContext))
                {
                    ctx = (XletContextImpl) contextTable.get(xletContext);
                }
                else
                {
                    // The constructor parses the id properties; if either is missing or not hex it
                    // throws before put, so nothing is cached.
                    ctx = new XletContextImpl(xletContext);
                    contextTable.put(xletContext, ctx);
                }
            }
        }
        return ctx;
    }

    private static void validatePath(String path)
    {
        // Validating the path includes checking the organisation and application
        // Id are valid Hex
        if (!path.startsWith("/"))
        {
            throw new IllegalArgumentException("Path (" + path + ") does not start with a slash.");
        }
        // Trace for "/7fff/4001/svc": the slash after the organisation is found at 5 and the next
        // one at 10, giving org "7fff" and app "4001". Text after the second slash is not checked,
        // so "/7fff/4001/" passes.
        int firstSlash = path.indexOf("/", 1);
        if (firstSlash == -1)
        {
            throw new IllegalArgumentException("Path (" + path + ") does not contain an AppId root slash.");
        }
        int secondSlash = path.indexOf("/", firstSlash + 1);
        if (secondSlash == -1)
        {
            throw new IllegalArgumentException("Path (" + path + ") does not contain a "
                    + "Remote Object name root slash.");
        }

        String org = path.substring(1, firstSlash);
        String app = path.substring(firstSlash + 1, secondSlash);
        // try parsing them as hex
        try
        {
            // The result is discarded; parsing only checks the format. An empty segment, as in
            // "//4001/x", throws NumberFormatException, which becomes IllegalArgumentException.
            // Integer.parseInt also accepts a leading sign such as "-1".
            Integer.parseInt(org, 16);
        }
        catch (java.lang.NumberFormatException e)
        {
            throw new IllegalArgumentException("The organisation id (" + org + ") cannot be cast to a valid hex string");
        }
        try
        {
            Integer.parseInt(app, 16);
        }
        catch (java.lang.NumberFormatException e)
        {
            throw new IllegalArgumentException("The applicationId (" + app + ")cannot be cast to a valid hex string");
        }
    }

    /**
     * Wrapper that presents a javax.tv XletContext as a javax.microedition XletContext. Lifecycle
     * calls and property reads are forwarded to the wrapped context. It adds the AppID and the
     * application's class loader, both fixed when it is constructed.
     */
    static class XletContextImpl implements javax.microedition.xlet.XletContext
    {
        private XletContext context;
        private AppID appId;
        private BDJClassLoader classLoader;

        XletContextImpl(XletContext tvContext)
        {
            String org = (String) tvContext.getXletProperty("dvb.org.id");
            String app = (String) tvContext.getXletProperty("dvb.app.id");
            int orgId = Integer.parseInt(org, 16);
            int appId = Integer.parseInt(app, 16);
            this.appId = new AppID(orgId, appId);

            // The proxy is cast to Application, so any other proxy type throws ClassCastException.
            // If no proxy is found, classLoader stays null and getClassLoader returns null.
            Application appProxy = (Application) AppsDatabase.getAppsDatabase().getAppProxy(this.appId);
            this.context = tvContext;
            if (appProxy != null)
            {
                this.classLoader = (BDJClassLoader) appProxy.getClassLoader();
            }

        }

        public void notifyDestroyed()
        {
            context.notifyDestroyed();
        }

        public void notifyPaused()
        {
            context.notifyPaused();
        }

        public Object getXletProperty(String key)
        {
            return context.getXletProperty(key);
        }

        public void resumeRequest()
        {
            context.resumeRequest();
        }

        /**
         * Always returns null and never throws.
         */
        public Container getContainer() throws UnavailableContainerException
        {
            // No container is provided
            return null;
        }

        public ClassLoader getClassLoader()
        {
            return classLoader;
        }

        public AppID getAppID()
        {
            return appId;
        }

        /**
         * Equal wrappers share an AppID, so hashing on the AppID alone in hashCode stays
         * consistent with this equals.
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof XletContextImpl))
            {
                return false;
            }
            XletContextImpl comp = (XletContextImpl) obj;
            return comp.appId.equals(this.appId) && comp.context.equals(this.context);
        }

        public int hashCode()
        {
            return this.appId.hashCode();
        }
    }

    /**
     * Registered by init() and removed by cleanupListener() once no wrapper is left in
     * contextTable.
     */
    static class IxcDestroyListener implements DestroyListener
    {

        /**
         * {@inheritDoc}
         */
        public void destroy(ApplicationDestroyedEvent event)
        {
            Log.info(ENTNAME, "called DestroyListener.destroy");

            // The AppID is read from the BDJClassLoader's context. Events carrying any other
            // loader are logged and rejected with IllegalArgumentException. Bindings are cleaned
            // before cleanupListener runs, so the table can already be empty when it checks.
            ClassLoader loaderObject = event.getClassLoader();

            Log.info(ENTNAME, "called DestroyListener.destroy, for CL" + loaderObject);

            if (loaderObject instanceof BDJClassLoader)
            {
                AppID appId = ((BDJClassLoader) loaderObject).getCtx().getAppId();
                Log.info(ENTNAME, "called DestroyListener for appID: " + appId);

                // Ensure that all exported objects from this xlet are
                // removed
                cleanupBindings(appId);

                // If all bindings are removed for all Xlets, then we are
                // safe to remove the listener
                cleanupListener();
            }
            else
            {
                Log.info(ENTNAME, "Unexpected Exception");
                throw new IllegalArgumentException("destroy only handles events with a "
                        + "BDJ-CL, cl = " + loaderObject);
            }
        }
    }

}
