package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscInsertedEvent;
import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/**
 * The firmware's lifecycle commands, in order, on a disc with two titles. App 1 is disc-
 * and title-unbound and listed in both titles, app 2 is bound to title 1, app 3 (title 2) is bound
 * to the disc.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleLifecycleTest {
    private static final List<DiscStatusEvent> discEvents = new CopyOnWriteArrayList<DiscStatusEvent>();

    @BeforeClass
    public static void startStack() throws Exception {
        TestDisc.App unbound = new TestDisc.App(1, RecordingXlet.class);
        unbound.binding = 0;
        TestDisc.App titleBound = new TestDisc.App(2, RecordingXlet.class);
        TestDisc.App discBound = new TestDisc.App(3, RecordingXlet.class);
        discBound.binding = 1;
        new TestDisc(0x42).bdjo(1, unbound, titleBound).bdjo(2, unbound, discBound).jar(0, RecordingXlet.class).start();
        DiscManager.getDiscManager().addDiscStatusEventListener(new DiscStatusListener() {
            public void receiveDiscStatusEvent(DiscStatusEvent event) {
                discEvents.add(event);
            }
        });
        Firmware.command("select 1 1");
        assertTrue(RecordingXlet.await("1.2 start", 10000));
        assertTrue(RecordingXlet.await("1.1 start", 10000));
    }

    @Test
    public void a_titleChangeKeepsListedUnboundAppsAndStartsTheNewTitle() throws Exception {
        Firmware.command("change 2 2");
        assertTrue(RecordingXlet.await("1.2 destroy", 10000));
        assertTrue(RecordingXlet.await("1.3 start", 10000));
        assertTrue(Firmware.await("state 3 title 2", 5000));
        assertFalse(RecordingXlet.events.contains("1.1 destroy"));
    }

    @Test
    public void b_ejectKeepsDiscUnboundAppsAndTellsDiscListeners() throws Exception {
        Firmware.command("eject");
        assertTrue(RecordingXlet.await("1.3 destroy", 10000));
        assertTrue(Firmware.await("state 13 title 2", 5000));
        assertFalse(RecordingXlet.events.contains("1.1 destroy"));
        Thread.sleep(200);
        assertTrue(discEvents.get(discEvents.size() - 1) instanceof DiscEjectedEvent);
    }

    @Test
    public void c_insertReadsTheDiscAndStartsItsTitle() throws Exception {
        RecordingXlet.events.clear();
        Firmware.command("insert 2 2");
        assertTrue(RecordingXlet.await("1.3 start", 10000));
        assertTrue(Firmware.await("state 3 title 2", 5000));
        assertFalse(RecordingXlet.events.contains("1.1 destroy"));
        Thread.sleep(200);
        assertTrue(discEvents.get(discEvents.size() - 1) instanceof DiscInsertedEvent);
    }

    @Test
    public void ca_insertOfAnotherDiscLoadsItsXletsFromItsOwnJars() throws Exception {
        TestDisc.App unbound = new TestDisc.App(1, RecordingXlet.class), discBound = new TestDisc.App(3, RecordingXlet.class);
        unbound.className = discBound.className = "discb.RecordingXlet"; // only in the other disc's jar
        unbound.binding = 0;
        TestDisc other = new TestDisc(0x43).bdjo(2, unbound, discBound).jarOfSubclasses(0, "discb", RecordingXlet.class);
        Firmware.command("eject");
        assertTrue(RecordingXlet.await("1.3 destroy", 10000));
        RecordingXlet.events.clear();
        Firmware.command("insert 2 2 " + other.root);
        assertTrue(RecordingXlet.await("1.1 destroy", 10000));
        assertTrue(RecordingXlet.events.toString(), RecordingXlet.await("1.3 start", 10000));
    }

    @Test
    public void d_stopDestroysAllApps() throws Exception {
        RecordingXlet.events.clear();
        Firmware.command("stop");
        assertTrue(RecordingXlet.await("1.1 destroy", 10000));
        assertTrue(RecordingXlet.await("1.3 destroy", 10000));
        assertTrue(Firmware.await("state 0 title 2", 10000));
    }

    @Test
    public void e_shutdownDisposesTheStack() throws Exception {
        Firmware.command("shutdown");
        assertTrue(Firmware.await("bdj manager destroyed", 10000));
    }
}
