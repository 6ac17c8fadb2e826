package com.philips.bluray.media.content.audio.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.philips.bluray.media.PlayListPlayerTest;
import com.philips.bluray.media.player.content.AudioPcmHandler;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerActionTimedOutException;

import firmware.Firmware;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

import org.junit.Test;

/** The sound path in the old-player setting, and NativeHandler's rules for waiting on the firmware. */
public class NativeHandlerTest {

    static {
        Firmware.printed(); // loads the stand-in
        System.setProperty("philips.bluray.useOldAudioPcmPlayer", "");
        for (String action : new String[] { "SETPLAYLIST", "PLAY", "STOP", "PAUSE" })
            System.setProperty("interactiveAudio_" + action + "_TIMEOUT", "300");
    }

    @Test
    public void withTheOldPlayerSetTheSoundHandlerIsPickedByNameAndNativeHandlerHearsTheFirmware() throws Exception {
        Firmware.command("sound 5 100 mono");
        Player sound = Manager.createPlayer(new MediaLocator("bd://SOUND:05"));
        assertTrue(sound instanceof Handler && !(sound instanceof AudioPcmHandler));
        assertNotNull(sound.getGainControl());
        PlayListPlayerTest.Recorder events = new PlayListPlayerTest.Recorder();
        sound.addControllerListener(events);
        sound.start();
        events.await("EndOfMediaEvent");
        sound.close();
    }

    @Test
    public void actionsFailOnRefusalsTimeoutsAndErrorsAndUnexpectedChangesGoToTheHandler() throws Exception {
        final NativeHandlerWrapper firmware = (NativeHandlerWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { NativeHandlerWrapper.class }, (proxy, method, args) -> method.getName().equals("nativeSetSource") ? 7
                        : method.getName().equals("nativePause") ? -5 : method.getReturnType() == float.class ? (Object) 1f : 0);
        final NativeHandler nativeHandler = new NativeHandler() {
            protected NativeHandlerWrapper getNativeHandlerWrapper() {
                return firmware;
            }
        };
        final List<Integer> changes = new ArrayList<Integer>();
        Handler handler = new Handler() {
            void stateChangedByNative(int change) {
                changes.add(change);
            }
        };
        try {
            nativeHandler.setSource(handler, 0, 100, false, 48000, 1, null);
            fail();
        } catch (PlayerActionTimedOutException e) {
            assertNull(nativeHandler.getHandlerEntry(7));
        }
        try {
            nativeHandler.play(7, null);
            fail();
        } catch (PlayerActionException e) {
            assertEquals("Play action failed, no handler with id 7", e.getMessage());
        }
        answerLater(nativeHandler, 1);
        assertEquals(7, nativeHandler.setSource(handler, 0, 100, false, 48000, 1, null));
        answerLater(nativeHandler, 4);
        try {
            nativeHandler.play(7, null);
            fail();
        } catch (PlayerActionTimedOutException e) {
            // an error state ends the wait as a failure
        }
        nativeHandler.stop(7, null); // a stop nobody answers counts as done
        answerLater(nativeHandler, 4);
        try {
            nativeHandler.unpause(7, null);
            fail();
        } catch (PlayerActionException e) {
            // an error state fails the other actions too
        }
        try {
            nativeHandler.pause(7, null);
            fail();
        } catch (PlayerActionFailedException e) {
            assertEquals(-5, e.getErrorCode());
        }
        nativeHandler.stateChanged(new InteractiveAudioPlayerStateNativeEvent(this, 7, 3));
        nativeHandler.stateChanged(new InteractiveAudioPlayerStateNativeEvent(this, 7, 1));
        assertEquals("[600, 500]", changes.toString());
    }

    private static void answerLater(final NativeHandler nativeHandler, final int state) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                nativeHandler.stateChanged(new InteractiveAudioPlayerStateNativeEvent(this, 7, state));
            }
        }.start();
    }
}
