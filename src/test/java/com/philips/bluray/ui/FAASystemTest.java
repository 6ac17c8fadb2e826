package com.philips.bluray.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bluray.ui.FrameAccurateAnimation;
import org.dvb.application.AppID;
import org.junit.Test;

import testdisc.TestDisc;

/** The started stack's animation engine: player events reach the firmware, a blit frees a buffer. */
public class FAASystemTest {

    static class Animation extends FrameAccurateAnimation {
        RingBuffer ring() {
            return getRingBuffer();
        }
    }

    @Test
    public void playerEventsReachFirmwareAndBlitWakesRingBuffer() throws Exception {
        new TestDisc(11).start();
        Firmware.command("media_playerRate 2.5");
        Firmware.command("media_playerState 3");
        Firmware.command("faa");
        assertTrue(Firmware.printed(), Firmware.await("faa engine running, player rate 2.5, player state 3", 2000));

        Animation a = new Animation();
        RingBuffer ring = a.ring();
        assertEquals(0, ring.acquire(0));
        assertEquals(1, ring.acquire(0));
        assertEquals(-1, ring.acquire(0));
        final int[] got = {-2};
        Thread drawer = new Thread(() -> {
            try {
                got[0] = ring.acquire(5000);
            } catch (InterruptedException e) {
            }
        });
        drawer.start();
        while (drawer.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(5);
        Firmware.command("ui_blitPerformed " + a.getPFAAContext() + " 0");
        drawer.join(5000);
        assertEquals(0, got[0]);
    }

    /**
     * One application makes and drops animations while another is destroyed: every animation of
     * the destroyed application is destroyed, each time.
     */
    @Test
    public void destroyedApplicationLosesItsAnimationsWhileAnotherMakesSome() throws Exception {
        Firmware.printed(); // loads the library the animation contexts come from
        AppID running = new AppID(1, 1), destroyed = new AppID(1, 2);
        Animation[] others = { new Animation(), new Animation(), new Animation(), new Animation() };
        AtomicBoolean stop = new AtomicBoolean(), started = new AtomicBoolean();
        Thread app = new Thread(() -> {
            while (!stop.get())
                for (Animation a : others) {
                    FAASystem.putAppId(a, running);
                    FAASystem.removeAppId(a);
                    started.set(true);
                }
        });
        app.start();
        while (!started.get())
            Thread.sleep(1);
        try {
            for (int round = 0; round < 200; round++) {
                Animation[] owned = new Animation[20];
                for (int i = 0; i < owned.length; i++) {
                    owned[i] = new Animation();
                    FAASystem.putAppId(owned[i], destroyed);
                }
                FAASystem.destroyObjects(destroyed);
                for (Animation a : owned)
                    assertEquals(0, a.getPFAAContext());
            }
        } finally {
            stop.set(true);
            app.join();
        }
    }
}
