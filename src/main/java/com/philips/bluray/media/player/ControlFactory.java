/*
 * Creates and caches JMF Control objects for a controller, looking them up by name in a
 * name-to-class-name table from SupportedControls. Each implementation class is loaded by
 * reflection and built with a Handler-taking constructor, or with the no-argument one if there is
 * none. The result is wrapped by ControlProxy.newInstance and cached once per class name, so
 * several names that map to the same class share one instance. All cache access runs under one
 * lock, and destroy() unwraps each cached proxy, destroys the underlying control and empties both
 * maps.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.GenericControl;
import com.philips.bluray.media.controls.SupportedControls;
import com.philips.bluray.media.support.player.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.media.Control;
import javax.media.Controller;
import javax.tv.media.AWTVideoSizeControl;

import org.bluray.media.PlaybackControl;
import org.dvb.media.DVBMediaSelectControl;

public final class ControlFactory {
    private final String ENTNAME = getClass().getName();
    /**
     * Several keys may hold the same object, which is why getControls() and destroy() work from
     * controlObjects instead.
     */
    private final Map controls = new HashMap();    // name to control
    /**
     * Holds exactly one proxy per implementation class; this map is the set of controls that exist
     * and that destroy() tears down.
     */
    private final Map controlObjects = new HashMap(); // classname to control object

    // for timing
    private static long cumulativeTime = 0;

    /**
     * Guards both maps.
     */
    private final Object CONTROLLOCK = new Object();

    /**
     * Resolves in three steps: name cache, class-name cache, then creation; for example, if names
     * A and B both map to class C and A was asked for first, a request for B finds C in
     * controlObjects and only adds the B entry. Null is returned when the controller lists no
     * controls, the name is not listed, or creation fails; a failure is not cached, so a later
     * call tries again.
     */
    public Control getControl(Controller theController,String name)
    {
        synchronized (CONTROLLOCK) {
            Control control = (Control) controls.get(name);
            if (control != null)
                return control;

            Map supportedControls = getSupportedControls(theController);
            if (supportedControls == null)
                return null;

            String classname = (String) supportedControls.get(name);
            if (classname == null)
                return null;

            control = (Control) controlObjects.get(classname);
            if (control != null)
                // we must have been asked for a different name of an already instantiated control
                controls.put(name,control);
            else {
                control = createControl(theController,classname);
                if (control != null) {
                    // successfully created the control Object
                    controlObjects.put(classname,control);
                    controls.put(name,control);
                }
            }
            return control;
        }
    }

    /**
     * Instantiates each listed class not yet created, then returns everything in controlObjects,
     * including controls made earlier through getControl(); classes that fail to instantiate are
     * skipped, so the array can be shorter than the number of distinct listed classes.
     */
    public Control[] getControls(Controller theController)
    {
        synchronized (CONTROLLOCK) {
            Map supportedControls = getSupportedControls(theController);
            if (supportedControls == null)
                return new Control[0];
            Collection values = supportedControls.values();

            // This HashSet will remove duplicate class names (several names may map to the same control)
            Set valuesWithoutDuplicates = new HashSet();
            valuesWithoutDuplicates.addAll(values);

            Iterator it = valuesWithoutDuplicates.iterator();
            while (it.hasNext()) {
                String controlName = (String) it.next();
                Control control = (Control) controlObjects.get(controlName);
                if (control == null) {
                    // the Control is not instantiated yet
                    control = createControl(theController,controlName);
                    if (control != null)
                        controlObjects.put(controlName,control);
                }
            }
            return (Control []) controlObjects.values().toArray(new Control [controlObjects.values().size()]);
        }
    }

    public DVBMediaSelectControl getDVBMediaSelectControl(Controller theController)
    {
        // The cached value is a proxy whose invocation handler is a ControlProxy. This unwraps it
        // to the underlying implementation, or answers null when the controller has no such control.
        Control control = getControl(theController,DVBMediaSelectControl.class.getName());
        if (control == null)
            return null;
        ControlProxy controlProxy = (ControlProxy) Proxy.getInvocationHandler(control);
        return (DVBMediaSelectControl) controlProxy.getControl();
    }

    public PlaybackControl getPlaybackControl(Controller theController)
    {
        // Same unwrapping as the DVBMediaSelectControl accessor, for PlaybackControl.
        Control control = getControl(theController,PlaybackControl.class.getName());
        if (control == null)
            return null;
        ControlProxy controlProxy = (ControlProxy) Proxy.getInvocationHandler(control);
        return (PlaybackControl) controlProxy.getControl();
    }

    public AWTVideoSizeControl getAWTVideoSizeControl(Controller theController)
    {
        Control control = getControl(theController,AWTVideoSizeControl.class.getName());
        if (control == null)
            return null;
        ControlProxy controlProxy = (ControlProxy) Proxy.getInvocationHandler(control);
        return (AWTVideoSizeControl) controlProxy.getControl();
    }

    /**
     * Every cached value must be a proxy whose invocation handler is a ControlProxy, or the cast
     * throws; after clearing, a later getControl() builds fresh controls.
     */
    public void destroy()
    {
        synchronized (CONTROLLOCK) {
            Log.debug(ENTNAME,"destroying " + controlObjects.size() + " controls");
            Iterator it = controlObjects.values().iterator();
            while(it.hasNext()) {
                ControlProxy controlProxy = (ControlProxy) Proxy.getInvocationHandler(it.next());
                Log.debug(ENTNAME,"destroying control " + controlProxy.getControl().getClass().getName());
                controlProxy.getControl().destroy();
            }
            controls.clear();
            controlObjects.clear();
            Log.debug(ENTNAME,"finished destroying controls");
        }
    }




    /**
     * Any of the five caught reflection failures is logged and gives null, while other runtime
     * exceptions propagate; the finally block runs on both paths and adds the elapsed time to a
     * static total shared by all factories.
     */
    private Control createControl(Controller theController,String classname)
    {
        // for timing
        long start = System.currentTimeMillis();

        Exception failure;
        try {
            return ControlProxy.newInstance(createControlInstance(theController,getClass(classname)));
        }
        catch (InstantiationException e) {
            failure = e;
        }
        catch (IllegalAccessException e) {
            failure = e;
        }
        catch (ClassNotFoundException e) {
            failure = e;
        }
        catch (IllegalArgumentException e) {
            failure = e;
        }
        catch (InvocationTargetException e) {
            failure = e;
        }
        finally {
            long took = System.currentTimeMillis() - start; // for timing
            cumulativeTime += took;
            Log.debug(ENTNAME,"createControl() took " + took + " msec (" + cumulativeTime + " msec cumulative)");
        }
        // Reached only through a catch block, so failure is always assigned here.
        Log.error(ENTNAME,failure,"Can't instantiate Control implementation " + classname);
        return null;
    }

    /**
     * The controller is passed as the Handler argument; Constructor.newInstance wraps an exception
     * thrown by the constructor itself in InvocationTargetException, and the cast throws
     * ClassCastException for a class that is not a GenericControl.
     */
    private GenericControl createControlInstance(Controller theController,Class theClass) throws InstantiationException, IllegalAccessException, InvocationTargetException
    {
        try {
            Class parameters[] = {Handler.class};
            Constructor constructor = theClass.getConstructor(parameters);
            Object arguments[] = {theController};

            return (GenericControl)constructor.newInstance(arguments);
        } catch (NoSuchMethodException e) {
            // no constructor taking a Handler, fall back to the default constructor
            return (GenericControl) theClass.newInstance();
        }
    }

    /**
     * Callers treat a null map as meaning the controller supports no controls.
     */
    protected Map getSupportedControls(Controller theController)
    {
        return SupportedControls.getSupportedControls(theController);
    }

    protected Class getClass(String theClassName) throws ClassNotFoundException
    {
        return Class.forName(theClassName);
    }


}
