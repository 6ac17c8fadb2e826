package com.philips.bluray.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.graphics.HSceneFrame;
import firmware.Firmware;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;
import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.junit.BeforeClass;
import org.junit.Test;
import testdisc.RecordingXlet;
import testdisc.TestDisc;

public class UserEventTest {

    private static final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

    private static final BlockingQueue<String> status = new LinkedBlockingQueue<String>();

    private static final List<String> heardByHolder = Collections.synchronizedList(new ArrayList<String>());

    private static final EventManager manager = EventManager.getInstance();

    /** A disc's xlet that holds key 33 exclusively, gives it up to no one, and hears resource status. */
    public static class Holder extends RecordingXlet implements UserEventListener, ResourceStatusListener {
        public void startXlet() {
            EventManager.getInstance().addUserEventListener(this, client("holder", false), keys(KeyEvent.VK_PAGE_UP));
            EventManager.getInstance().addResourceStatusEventListener(this);
            super.startXlet();
        }

        public void userEventReceived(UserEvent e) {
        }

        public void statusChanged(ResourceStatusEvent e) {
            heardByHolder.add(e.getClass().getSimpleName());
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TestDisc.App holder = new TestDisc.App(2, Object.class);
        holder.className = "keydisc.Holder";
        holder.base = "00001";
        new TestDisc(5).bdjo(1, new TestDisc.App(1, KeyXlet.class), holder).jar(0, KeyXlet.class)
                .jarOfSubclasses(1, "keydisc", Holder.class).start();
        Firmware.command("select 1 1");
        assertTrue(RecordingXlet.await("1.1 start", 5000));
        assertTrue(RecordingXlet.await("1.2 start", 5000));
        manager.addResourceStatusEventListener(
                e -> status.add(e.getClass().getSimpleName() + " " + ((UserEventRepository) e.getSource()).getName()));
    }

    private static UserEventListener listener(String name) {
        return e -> heard.add(name + " " + e.getType() + " " + e.getCode());
    }

    private static ResourceClient client(final String name, final boolean gives) {
        return new ResourceClient() {
            public boolean requestRelease(ResourceProxy proxy, Object data) {
                heard.add(name + " asked");
                return gives;
            }

            public void release(ResourceProxy proxy) {
                heard.add(name + " release");
            }

            public void notifyRelease(ResourceProxy proxy) {
                heard.add(name + " released");
            }
        };
    }

    private static UserEventRepository keys(int code) {
        UserEventRepository repository = new UserEventRepository("keys " + code);
        repository.addKey(code);
        return repository;
    }

    private static void expect(String... lines) throws InterruptedException {
        for (String line : lines)
            assertEquals(line, heard.poll(5, TimeUnit.SECONDS));
    }

    /** The next resource status event about the keys of code, skipping others. */
    private static String status(int code) throws InterruptedException {
        for (String s; (s = status.poll(5, TimeUnit.SECONDS)) != null; )
            if (s.endsWith("keys " + code))
                return s;
        return null;
    }

    private static void quiet() throws InterruptedException {
        assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void keyLineReachesTheRunningXletsListener() throws Exception {
        Firmware.command("key 39");
        assertTrue(RecordingXlet.await("1.1 key 402 39", 5000));
        assertTrue(RecordingXlet.events.contains("1.1 key 401 39"));
    }

    @Test
    public void sharedListenerGetsTheKeysOfItsRepository() throws Exception {
        UserEventListener shared = listener("shared");
        manager.addUserEventListener(shared, keys(KeyEvent.VK_UP));
        Firmware.command("key 38");
        expect("shared 401 38", "shared 402 38");
        Firmware.command("key 40");
        manager.removeUserEventListener(shared);
        Firmware.command("key 38");
        quiet();
    }

    @Test
    public void exclusiveHolderGetsKeysAloneUntilItReleasesThemToAnotherClient() throws Exception {
        UserEventListener shared = listener("shared");
        UserEventListener first = listener("first");
        UserEventListener second = listener("second");
        manager.addUserEventListener(shared, keys(KeyEvent.VK_DOWN));
        assertTrue(manager.addUserEventListener(first, client("first", true), keys(KeyEvent.VK_DOWN)));
        Firmware.command("key 40");
        expect("first 401 40", "first 402 40");
        quiet();

        assertTrue(manager.addUserEventListener(second, client("second", false), keys(KeyEvent.VK_DOWN)));
        expect("first asked", "first release", "first released");
        assertEquals("UserEventUnavailableEvent keys 40", status(40));
        assertEquals("UserEventAvailableEvent keys 40", status(40));
        Firmware.command("key 40");
        expect("second 401 40", "second 402 40");

        assertFalse(manager.addUserEventListener(first, client("first", true), keys(KeyEvent.VK_DOWN)));
        expect("second asked");
        Firmware.command("key 40");
        expect("second 401 40", "second 402 40");
        manager.removeUserEventListener(second);
        manager.removeUserEventListener(shared);
    }

    @Test
    public void keyNoExclusiveListenerHoldsReachesTheFocusedComponent() throws Exception {
        Frame frame = HSceneFrame.getInstance();
        Component box = new Component() {
        };
        box.setFocusable(true);
        box.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                heard.add("awt " + e.getKeyCode());
            }
        });
        box.setBounds(0, 0, 50, 50);
        frame.add(box);
        box.requestFocus();
        for (int i = 0; i < 250 && !box.isFocusOwner(); i++)
            Thread.sleep(20);
        Firmware.command("key 37");
        expect("awt 37");
        UserEventListener taker = listener("taker");
        manager.addUserEventListener(taker, client("taker", true), keys(KeyEvent.VK_LEFT));
        Firmware.command("key 37");
        expect("taker 401 37", "taker 402 37");
        quiet();
        manager.removeUserEventListener(taker);
        frame.remove(box);
    }

    @Test
    public void keysOfADestroyedExclusiveHolderBecomeAvailableOnceToTheOthersAlone() throws Exception {
        heardByHolder.clear();
        ((DVBJProxy) AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, 2))).stop(true);
        assertEquals("UserEventUnavailableEvent keys 33", status(33));
        assertEquals("UserEventAvailableEvent keys 33", status(33));
        for (String s; (s = status.poll(500, TimeUnit.MILLISECONDS)) != null; )
            assertFalse(s, s.endsWith("keys 33"));
        assertEquals("[]", heardByHolder.toString());
    }
}
