/*
 * Hides a GenericControl behind a java.lang.reflect.Proxy. newInstance builds a proxy that
 * implements the control's interfaces, with a ControlProxy as its handler. invoke forwards each
 * call reflectively to the wrapped control, which getControl returns.
 */
package com.philips.bluray.media.controls;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.media.Control;

/**
 * The object an application gets for a control: it shows only the control's interfaces, not its
 * implementation class, and passes every call on to the control.
 */
public class ControlProxy implements InvocationHandler {

    private final GenericControl control;

    private ControlProxy(GenericControl control) {
        this.control = control;
    }

    public static Control newInstance(GenericControl control) {
        // Interfaces are gathered from every class up the hierarchy. The LinkedHashSet drops
        // repeats, which Proxy rejects, and keeps subclass interfaces first:
        // OverallGainControlImpl yields OverallGainControl, GainControl, Control.
        Set interfaces = new LinkedHashSet();
        for (Class c = control.getClass(); c != null; c = c.getSuperclass()) {
            Class[] own = c.getInterfaces();
            for (int i = 0; i < own.length; i++) {
                interfaces.add(own[i]);
            }
        }
        return (Control) Proxy.newProxyInstance(control.getClass().getClassLoader(),
                (Class[]) interfaces.toArray(new Class[interfaces.size()]), new ControlProxy(control));
    }

    public GenericControl getControl() {
        return control;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(control, args);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause lets the caller see the control's own exception rather than the
            // reflective wrapper.
            throw e.getCause();
        }
    }
}
