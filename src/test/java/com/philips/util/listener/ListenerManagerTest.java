package com.philips.util.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.application.listener.DestroyListenerManager;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ListenerManagerTest {

    public interface Hearer extends EventListener {
        void hear(EventObject event);
    }

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private final ListenerAdapter adapter = new ListenerAdapter() {
        public void transmitEvent(EventListener listener, EventObject event) {
            ((Hearer) listener).hear(event);
        }
    };

    private Hearer hearer(final String name, ClassLoader loader) {
        return (Hearer) Proxy.newProxyInstance(loader, new Class[] {Hearer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("hear"))
                        heard.add(name + ":" + Thread.currentThread().getName());
                    return method.getName().equals("hashCode") ? 0 : null;
                });
    }

    @Test
    public void plainManagerDeliversOnceToEachListenerOnTheCallersThread() {
        PlainListenerManager manager = new PlainListenerManager(adapter);
        Hearer a = hearer("a", getClass().getClassLoader());
        Hearer b = hearer("b", getClass().getClassLoader());
        manager.addListener(a);
        manager.addListener(a);
        manager.addListener(b);
        manager.dispatchEvent(new EventObject(this));
        String me = Thread.currentThread().getName();
        assertEquals(List.of("a:" + me, "b:" + me), heard);
        manager.removeListener(a);
        manager.removeListener(b);
        manager.dispatchEvent(new EventObject(this));
        assertEquals(2, heard.size());
    }

    @Test
    public void threadPoolDispatchDeliversOnThePoolsThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        CleanListenerManager manager = new CleanListenerManager(new ListenerAdapter() {
            public void transmitEvent(EventListener listener, EventObject event) {
                adapter.transmitEvent(listener, event);
                done.countDown();
            }
        });
        manager.addListener(hearer("a", getClass().getClassLoader()));
        manager.dispatchEvent(new EventObject(this));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(heard.get(0), heard.get(0).startsWith("a:SingleThreadNoFlush"));
    }

    @Test
    public void cleanManagerDropsTheListenersOfADestroyedApplication() {
        ClassLoader application = new URLClassLoader(new URL[0], getClass().getClassLoader());
        CleanListenerManager manager = new CleanListenerManager(adapter, SameThreadPolicy.getInstance());
        manager.addListener(hearer("app", application));
        manager.addListener(hearer("stack", getClass().getClassLoader()));
        DestroyListenerManager.destroy(application);
        manager.dispatchEvent(new EventObject(this));
        assertEquals(List.of("stack:" + Thread.currentThread().getName()), heard);
    }
}
