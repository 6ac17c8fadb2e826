package com.philips.bluray.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import org.bluray.ui.FrameAccurateAnimation;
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
}
