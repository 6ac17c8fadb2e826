package com.philips.bluray.io.dsmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import firmware.Firmware;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.dsmcc.DSMCCObject;
import org.dvb.dsmcc.DSMCCStream;
import org.dvb.dsmcc.DSMCCStreamEvent;
import org.dvb.dsmcc.IllegalObjectTypeException;
import org.dvb.dsmcc.StreamEvent;
import org.dvb.dsmcc.StreamEventListener;
import org.dvb.dsmcc.UnknownEventException;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testdisc.TestDisc;

/** An xlet subscribes to a stream event of its jar and gets it when playback reaches the mark. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StreamEventXletTest {

    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    static DSMCCObject object;
    static DSMCCStreamEvent events;
    static StreamXlet xlet;

    public static class StreamXlet implements Xlet, StreamEventListener {
        public void initXlet(XletContext ctx) {
        }

        public void startXlet() {
            xlet = this;
            try {
                object = new DSMCCObject("events/se.bin");
                object.synchronousLoad();
                events = new DSMCCStreamEvent(object);
                seen.add("events " + String.join(",", events.getEventList()));
                events.subscribe("go", this);
                new DSMCCStream("events/plain.bin");
                seen.add("stream");
                try {
                    new DSMCCStream("events/se.bin");
                } catch (IllegalObjectTypeException e) {
                    seen.add("not a stream");
                }
                try {
                    events.subscribe("nope", this);
                } catch (UnknownEventException e) {
                    seen.add("unknown nope");
                }
            } catch (Exception e) {
                seen.add(e.toString());
            }
        }

        public void receiveStreamEvent(StreamEvent e) {
            String event = e.getEventName() + " " + e.getEventId() + " " + new String(e.getEventData());
            System.out.println("stream event " + event);
            seen.add(event);
        }

        public void pauseXlet() {
        }

        public void destroyXlet(boolean unconditional) {
        }
    }

    /** Subscribes to "go" and records "<app id> <event name>" for each event. */
    public static class SubscriberXlet implements Xlet, StreamEventListener {
        String id;

        public void initXlet(XletContext ctx) {
            id = (String) ctx.getXletProperty("dvb.app.id");
        }

        public void startXlet() {
            try {
                DSMCCObject o = new DSMCCObject("events/se.bin");
                o.synchronousLoad();
                new DSMCCStreamEvent(o).subscribe("go", this);
                seen.add(id + " subscribed");
            } catch (Exception e) {
                seen.add(e.toString());
            }
        }

        public void receiveStreamEvent(StreamEvent e) {
            seen.add(id + " " + e.getEventName());
        }

        public void pauseXlet() {
        }

        public void destroyXlet(boolean unconditional) {
        }
    }

    /** Adds a manifest and files to a jar of the disc. */
    static void addToJar(File jar, String manifest, String[] names, byte[][] files) throws Exception {
        File old = new File(jar.getPath() + ".old");
        jar.renameTo(old);
        Manifest mf = new Manifest(new java.io.ByteArrayInputStream(manifest.getBytes()));
        try (JarFile in = new JarFile(old); JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                if (!entry.getName().startsWith("META-INF")) {
                    out.putNextEntry(new JarEntry(entry.getName()));
                    out.write(in.getInputStream(entry).readAllBytes());
                }
            }
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new JarEntry(names[i]));
                out.write(files[i]);
            }
        }
        old.delete();
    }

    private static boolean await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!seen.contains(event) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return seen.contains(event);
    }

    /**
     * Title 1: StreamXlet. Title 2: a title-bound and a title-unbound SubscriberXlet; title 3: the
     * unbound one. The xlets' classes come from the disc's jar, as an application's own classes do.
     */
    @BeforeClass
    public static void startStack() throws Exception {
        TestDisc.App stream = new TestDisc.App(0x4008, StreamXlet.class), titleBound = new TestDisc.App(0x4009, SubscriberXlet.class),
                unbound = new TestDisc.App(0x400A, SubscriberXlet.class);
        stream.className = "sedisc.StreamXlet";
        titleBound.className = unbound.className = "sedisc.SubscriberXlet";
        unbound.binding = 0;
        TestDisc disc = new TestDisc(0x38).bdjo(1, stream).bdjo(2, titleBound, unbound).bdjo(3, unbound)
                .jarOfSubclasses(0, "sedisc", StreamXlet.class, SubscriberXlet.class);
        byte[] se = StreamEventMessageTest.file(new Object[] {"go", 5, "00001", 2, "hi".getBytes()},
                new Object[] {"end", 6, "00002", 2, new byte[0]});
        addToJar(new File(disc.root, "BDMV/JAR/00000.jar"),
                "Manifest-Version: 1.0\nDSMCC-StreamDescription: events/plain.bin\nDSMCC-TriggerSignalling: Events/SE.bin\n\n",
                new String[] {"events/se.bin", "events/plain.bin"}, new byte[][] {se, "STRM0100".getBytes()});
        disc.start();
    }

    @Test
    public void aMarkReachedFiresTheSubscribedStreamEventUntilUnsubscribedOrDestroyed() throws Exception {
        Firmware.command("select 1 1");
        assertTrue(seen.toString(), await("unknown nope"));
        assertTrue(seen.toString(), seen.contains("stream") && seen.contains("not a stream"));
        assertTrue(seen.toString(), seen.contains("events go,end") || seen.contains("events end,go"));

        Firmware.command("mark 1 2");
        Firmware.command("mark 2 2");
        assertTrue(seen.toString(), await("go 5 hi"));
        try {
            events.unsubscribe(99, xlet);
            fail("unknown id");
        } catch (UnknownEventException e) {
            // expected
        }
        events.unsubscribe(5, xlet);
        Firmware.command("mark 1 2");
        Thread.sleep(300);
        assertEquals(seen.toString(), 1, Collections.frequency(seen, "go 5 hi"));
        assertFalse(seen.toString(), seen.contains("end 6 "));

        // a destroyed xlet is no longer subscribed, and its loaded objects are unloaded
        events.subscribe("go", xlet);
        Firmware.command("stop");
        assertTrue(Firmware.await("state 0", 10000));
        Firmware.command("mark 1 2");
        Thread.sleep(300);
        assertEquals(seen.toString(), 1, Collections.frequency(seen, "go 5 hi"));
        assertFalse(object.isLoaded());
    }

    @Test
    public void bAnotherXletsDestroyLeavesARunningXletSubscribed() throws Exception {
        Firmware.command("select 2 2");
        assertTrue(seen.toString(), await("4009 subscribed") && await("400a subscribed"));
        Firmware.command("mark 1 2");
        assertTrue(seen.toString(), await("4009 go") && await("400a go"));
        Firmware.command("change 3 3");
        assertTrue(Firmware.await("state 3 title 3", 10000));
        Firmware.command("mark 1 2");
        for (long end = System.currentTimeMillis() + 10000; Collections.frequency(seen, "400a go") < 2
                && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        Thread.sleep(100);
        assertEquals(seen.toString(), 2, Collections.frequency(seen, "400a go"));
        assertEquals(seen.toString(), 1, Collections.frequency(seen, "4009 go"));
    }
}
