package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/** The stack started, command 2 (select a title) posted by the firmware. */
public class SelectTitleTest {
    private static TestDisc disc;

    @BeforeClass
    public static void startStack() throws Exception {
        disc = new TestDisc(0x3C);
        TestDisc.App app = new TestDisc.App(0x4001, RecordingXlet.class);
        app.orgId = 0x1A;
        app.params = new String[] { "hello" };
        disc.bdjo(1, app).jar(0, RecordingXlet.class).start();
    }

    @Test
    public void selectLoadsAndStartsTheAutostartXlet() throws Exception {
        Firmware.command("select 1 1");
        assertTrue(RecordingXlet.await("1a.4001 start", 10000));
        assertTrue(RecordingXlet.events.indexOf("1a.4001 init") < RecordingXlet.events.indexOf("1a.4001 start"));
        assertArrayEquals(new String[] { "hello" },
                (String[]) RecordingXlet.contexts.get("1a.4001").getXletProperty("javax.tv.xlet.args"));
        assertTrue(Firmware.await("state 3 title 1", 5000));
        // the firmware unpacked the base jar where the stack loads it from
        assertTrue(new File(System.getProperty("bluray.jar.root"), disc.id() + "/00000/testdisc/RecordingXlet.class").isFile());
    }

    @Test
    public void aMissingBdjoReportsState0() throws Exception {
        Firmware.command("select 2 7");
        assertTrue(Firmware.await("state 0 title 2", 5000));
    }
}
