/*
 * Keeps one name table shared by all xlets and gives each XletContext its own registry object, so
 * every binding records the xlet that made it and unbindAll() drops only those bindings. bind and
 * rebind first check that the object has Remote interfaces whose methods all declare
 * RemoteException. lookup wraps the bound object in a dynamic proxy whose interfaces are loaded by
 * name in the caller's class loader. Each proxy call passes through Stub.invoke, which copies
 * arguments and results across loaders by serialization and turns Remote values into further
 * stubs. Both static maps are guarded by the bindings lock.
 */
package javax.microedition.xlet.ixc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.xlet.XletContext;

/**
 * The inter-xlet registry. One table of names for all xlets; each xlet gets its own registry
 * (a view) so that unbindAll() drops only its bindings. lookup() returns a java.lang.reflect.Proxy
 * made in the importer's class loader; its calls copy arguments and results by serialization and
 * pass Remote objects as stubs.
 */
public class IxcRegistry
{
    /** name -> Binding, guarded by itself */
    private static final Map bindings = new HashMap();

    /** XletContext -> IxcRegistry, guarded by bindings */
    private static final Map registries = new HashMap();

    /**
     * Names the xlet: its class loader is where this registry's copies and stubs are built, and it
     * is the key this registry is removed under.
     */
    private final XletContext context;

    /** set by unbindAll(): stubs to objects of this xlet then fail */
    private volatile boolean destroyed;

    private IxcRegistry(XletContext context)
    {
        this.context = context;
    }

    /**
     * Creates one registry per context, lazily and under the bindings lock, so concurrent callers
     * with the same context get the same instance; after unbindAll the context gets a fresh
     * registry that is not destroyed.
     */
    public static IxcRegistry getRegistry(XletContext context)
    {
        if (context == null) throw new NullPointerException("XletContext is null");
        synchronized (bindings)
        {
            IxcRegistry reg = (IxcRegistry) registries.get(context);
            if (reg == null)
            {
                reg = new IxcRegistry(context);
                registries.put(context, reg);
            }
            return reg;
        }
    }

    public Remote lookup(String name) throws NotBoundException, RemoteException
    {
        // Runs before the lock and can only fail when a security manager is installed.
        checkPermission(name, "lookup");
        Binding b;
        synchronized (bindings)
        {
            b = (Binding) bindings.get(name);
        }
        if (b == null) throw new NotBoundException(name);
        // Built outside the lock, with the binding's registry as owner and this one as importer,
        // so the proxy's interfaces come from this xlet's loader.
        return (Remote) toStub(b.object, b.owner, this);
    }

    public void bind(String name, Remote obj) throws StubException, AlreadyBoundException
    {
        checkPermission(name, "bind");
        // Validates before locking, so an object without usable Remote interfaces fails with
        // StubException and nothing is bound; a null obj fails on getClass().
        remoteInterfaces(obj);
        synchronized (bindings)
        {
            // A taken name is rejected even when this same xlet bound it; rebind is the way to
            // replace a binding.
            if (bindings.containsKey(name)) throw new AlreadyBoundException(name);
            bindings.put(name, new Binding(obj, this));
        }
    }

    public void rebind(String name, Remote obj) throws StubException, AccessException
    {
        checkPermission(name, "bind");
        remoteInterfaces(obj);
        synchronized (bindings)
        {
            // Replaces the binding only if the name is unbound or owned by this registry; another
            // xlet's name gives AccessException and the map is left unchanged.
            checkOwner(name);
            bindings.put(name, new Binding(obj, this));
        }
    }

    public void unbind(String name) throws NotBoundException, AccessException
    {
        checkPermission(name, "bind");
        synchronized (bindings)
        {
            // A missing name is reported before ownership is checked, so an unknown name gives
            // NotBoundException rather than AccessException.
            if (!bindings.containsKey(name)) throw new NotBoundException(name);
            checkOwner(name);
            bindings.remove(name);
        }
    }

    public String[] list()
    {
        synchronized (bindings)
        {
            // A snapshot of every xlet's names, not only this one's; later binds do not change the
            // array.
            return (String[]) bindings.keySet().toArray(new String[0]);
        }
    }

    /** Removes all bindings of this xlet; later calls on stubs to its objects fail. */
    public void unbindAll()
    {
        // Set before taking the lock and volatile, so Stub.invoke on another thread refuses calls
        // even while the bindings are still being removed.
        destroyed = true;
        synchronized (bindings)
        {
            for (Iterator it = bindings.values().iterator(); it.hasNext();)
                if (((Binding) it.next()).owner == this) it.remove();
            // Once the context entry is gone, a later getRegistry for it builds a new registry,
            // while old stubs still point at this destroyed one.
            registries.remove(context);
        }
    }

    private void checkOwner(String name) throws AccessException
    {
        // Callers must hold the bindings lock so the owner cannot change between this check and
        // their put or remove.
        Binding b = (Binding) bindings.get(name);
        if (b != null && b.owner != this) throw new AccessException(name + " is bound by another xlet");
    }

    private static void checkPermission(String name, String action)
    {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) sm.checkPermission(new IxcPermission(name, action));
    }

    /** The class loader stubs and copies for this registry's xlet are made in. */
    private ClassLoader loader(Object fallback)
    {
        ClassLoader cl = context.getClassLoader();
        // Without a context loader, the fallback object's class loader is used; for a bootstrap
        // class that is null, which Class.forName treats as the bootstrap loader.
        return cl != null ? cl : fallback.getClass().getClassLoader();
    }

    /** The Remote interfaces of obj; StubException if none or a method lacks RemoteException. */
    private static List remoteInterfaces(Object obj) throws StubException
    {
        List result = new ArrayList();
        // Walks the class and each superclass but reads only the interfaces they implement
        // directly, skipping Remote itself and duplicates.
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass())
        {
            Class[] ifs = c.getInterfaces();
            for (int i = 0; i < ifs.length; i++)
                if (Remote.class.isAssignableFrom(ifs[i]) && ifs[i] != Remote.class && !result.contains(ifs[i]))
                    result.add(ifs[i]);
        }
        if (result.isEmpty()) throw new StubException(obj.getClass().getName() + " implements no Remote interface");
        for (int i = 0; i < result.size(); i++)
        {
            // getMethods() includes methods inherited from super interfaces, so those must declare
            // RemoteException too.
            Method[] ms = ((Class) result.get(i)).getMethods();
            for (int j = 0; j < ms.length; j++)
                if (!declaresRemoteException(ms[j])) throw new StubException(ms[j] + " does not throw RemoteException");
        }
        return result;
    }

    private static boolean declaresRemoteException(Method m)
    {
        Class[] ex = m.getExceptionTypes();
        for (int i = 0; i < ex.length; i++)
            if (ex[i].isAssignableFrom(RemoteException.class)) return true;
        return false;
    }

    /**
     * A stub for the xlet importer to the Remote object obj of the xlet owner. Passing a stub
     * back to the xlet that owns its object gives the object itself.
     */
    private static Object toStub(Object obj, IxcRegistry owner, IxcRegistry importer) throws RemoteException
    {
        // An existing stub is unwrapped: sent back to its owner it yields the real object; sent
        // anywhere else it is rebuilt around the original target and owner, so calls never pass
        // through a middle xlet.
        if (Proxy.isProxyClass(obj.getClass()) && Proxy.getInvocationHandler(obj) instanceof Stub)
        {
            Stub s = (Stub) Proxy.getInvocationHandler(obj);
            if (s.owner == importer) return s.target;
            obj = s.target;
            owner = s.owner;
        }
        List ifs = remoteInterfaces(obj);
        // Loading by name, without initializing, in the importer's loader lets the proxy be cast
        // to the importer's own copy of each interface; the exporter's classes in ifs fill the
        // method table.
        ClassLoader loader = importer.loader(obj);
        Class[] local = new Class[ifs.size()];
        try
        {
            for (int i = 0; i < local.length; i++)
                local[i] = Class.forName(((Class) ifs.get(i)).getName(), false, loader);
        }
        catch (ClassNotFoundException e)
        {
            throw new StubException("remote interface not found by the importer", e);
        }
        return Proxy.newProxyInstance(loader, local, new Stub(obj, owner, importer, ifs));
    }

    /** A copy of value of the xlet owner for the xlet importer; Remote objects become stubs. */
    private static Object copy(Object value, IxcRegistry owner, IxcRegistry importer) throws RemoteException
    {
        if (value == null) return null;
        // Remote values become stubs rather than copies, so the receiver calls back into the
        // original object.
        if (value instanceof Remote) return toStub(value, owner, importer);
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Reading back in the receiver's loader gives it objects of its own classes; a value
            // that cannot be serialized, or whose class cannot be found, ends as MarshalException.
            return new LoaderInputStream(new ByteArrayInputStream(bytes.toByteArray()), importer.loader(value)).readObject();
        }
        catch (IOException e)
        {
            throw new MarshalException("cannot copy " + value.getClass().getName(), e);
        }
        catch (ClassNotFoundException e)
        {
            throw new MarshalException("cannot copy " + value.getClass().getName(), e);
        }
    }

    private static class Binding
    {
        final Remote object;
        final IxcRegistry owner;

        Binding(Remote object, IxcRegistry owner)
        {
            this.object = object;
            this.owner = owner;
        }
    }

    /** Reads classes from the given loader. */
    private static class LoaderInputStream extends ObjectInputStream
    {
        private final ClassLoader loader;

        LoaderInputStream(InputStream in, ClassLoader loader) throws IOException
        {
            super(in);
            this.loader = loader;
        }

        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            try
            {
                // Tries the xlet's loader first, without initializing, and falls back to the
                // default resolution when the class is not there.
                return Class.forName(desc.getName(), false, loader);
            }
            catch (ClassNotFoundException e)
            {
                return super.resolveClass(desc);
            }
        }
    }

    /** The invocation handler of a stub: calls the target in the owner xlet. */
    private static class Stub implements InvocationHandler
    {
        final Object target;
        final IxcRegistry owner;
        final IxcRegistry importer;
        /** signature of the importer's method -> the exporter's method */
        private final Map methods = new HashMap();

        Stub(Object target, IxcRegistry owner, IxcRegistry importer, List ifs)
        {
            this.target = target;
            this.owner = owner;
            this.importer = importer;
            for (int i = 0; i < ifs.size(); i++)
            {
                Method[] ms = ((Class) ifs.get(i)).getMethods();
                for (int j = 0; j < ms.length; j++)
                    methods.put(signature(ms[j]), ms[j]);
            }
        }

        /**
         * Built from names only, e.g. "add,int,java.lang.String", so a method of the importer's
         * interface copy matches the exporter's Method even though their Class objects differ.
         */
        private static String signature(Method m)
        {
            StringBuffer sb = new StringBuffer(m.getName());
            Class[] p = m.getParameterTypes();
            for (int i = 0; i < p.length; i++)
                sb.append(',').append(p[i].getName());
            return sb.toString();
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // Object methods are answered locally from proxy identity and never reach the owner,
            // so they still work after it is destroyed.
            if (method.getDeclaringClass() == Object.class)
            {
                if (method.getName().equals("equals")) return Boolean.valueOf(proxy == args[0]);
                if (method.getName().equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
                return "IxcStub[" + target.getClass().getName() + "]";
            }
            if (owner.destroyed) throw new RemoteException("the exporting xlet has been destroyed");
            // A call with no arguments passes null args, which becomes an empty array; arguments
            // travel from importer to owner, so the copy roles are reversed here.
            Object[] copied = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < copied.length; i++)
                copied[i] = copy(args[i], importer, owner);
            Method m = (Method) methods.get(signature(method));
            if (m == null) throw new RemoteException("the exporter has no method " + method);
            try
            {
                return copy(m.invoke(target, copied), owner, importer);
            }
            catch (InvocationTargetException e)
            {
                // An exception thrown by the target is copied across like a result and rethrown to
                // the caller.
                throw (Throwable) copy(e.getCause(), owner, importer);
            }
        }
    }
}
