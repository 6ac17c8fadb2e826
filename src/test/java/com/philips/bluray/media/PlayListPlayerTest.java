package com.philips.bluray.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import firmware.Firmware;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.media.AudioControl;
import org.bluray.media.InvalidPlayListException;
import org.bluray.media.SubtitlingControl;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.dvb.media.SubtitleListener;
import org.junit.BeforeClass;
import org.junit.Test;

import testdisc.TestDisc;

/**
 * A title whose BDJO allows playlist 1 (streams: audio eng, fra; subtitles deu); its xlet
 * plays the playlist and prints the player's events and audio languages.
 */
public class PlayListPlayerTest {

    static final String PLAYLIST = "bd://0.PLAYLIST:00001";
    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    static Player xletPlayer;

    /** Records each event by its class name, and prints it. */
    public static class Recorder implements ControllerListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void controllerUpdate(ControllerEvent e) {
            events.add(e.getClass().getSimpleName());
            System.out.println("xlet: " + e.getClass().getSimpleName());
        }

        public void await(String event) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 5000; !events.contains(event) && System.currentTimeMillis() < end;)
                Thread.sleep(20);
            assertTrue(event + " in " + events, events.contains(event));
        }
    }

    static final Recorder xletEvents = new Recorder();

    public static class PlayListXlet implements Xlet {
        public void initXlet(XletContext ctx) {
        }

        public void startXlet() {
            try {
                xletPlayer = Manager.createPlayer(new MediaLocator(PLAYLIST));
                xletPlayer.addControllerListener(xletEvents);
                xletPlayer.start();
                xletEvents.await("StartEvent");
                AudioControl audio = (AudioControl) xletPlayer.getControl("org.bluray.media.AudioControl");
                seen.add("audio languages " + String.join(" ", audio.listAvailableLanguages()));
                System.out.println("xlet: " + seen);
                Player sound = Manager.createPlayer(new MediaLocator("bd://SOUND:00"));
                sound.addControllerListener(new Recorder());
                sound.start();
            } catch (Throwable e) {
                seen.add(e.toString());
            }
        }

        public void pauseXlet() {
        }

        public void destroyXlet(boolean unconditional) {
        }
    }

    @BeforeClass
    public static void startTitle() throws Exception {
        TestDisc disc = new TestDisc(0x3C).titles().jar(0, PlayListXlet.class, Recorder.class)
                .bdjo(1, new String[] {"00001"}, new TestDisc.App(0x4001, PlayListXlet.class));
        disc.start();
        Firmware.command("select 1 1");
        for (long end = System.currentTimeMillis() + 10000; seen.isEmpty() && System.currentTimeMillis() < end;)
            Thread.sleep(20);
    }

    @Test
    public void theXletsPlayerMovesThroughItsStatesAsTheFirmwareAnswersAndReportsTheTitlesAudioLanguages() throws Exception {
        assertEquals("[audio languages eng fra]", seen.toString());
        assertTrue(Firmware.printed().contains("video: select playlist 1 at 0 ms"));
        assertTrue(Firmware.printed().contains("video: play playlist 1"));
        assertTrue(Firmware.await("sound 0: end of media", 3000));
        xletPlayer.stop();
        xletEvents.await("StopByRequestEvent");
        xletPlayer.close();
        xletEvents.await("ControllerClosedEvent");
        assertEquals("[TransitionEvent, RealizeCompleteEvent, TransitionEvent, PrefetchCompleteEvent, StartEvent, "
                + "MediaPresentedEvent, StopByRequestEvent, DeallocateEvent, ControllerClosedEvent]", xletEvents.events.toString());
    }

    @Test
    public void aPlaylistTheTitleDoesNotAllowIsRefused() throws Exception {
        try {
            Manager.createPlayer(new MediaLocator("bd://0.PLAYLIST:00002"));
            fail();
        } catch (InvalidPlayListException e) {
            assertEquals("Media locator is not accessible within the current title", e.getMessage());
        }
    }

    @Test
    public void aSourceTheManagerRefusesAsAPlaylistIsDisconnectedAgain() throws Exception {
        MediaLocator locator = new MediaLocator("tracked:feature.m2ts");
        for (Callable<?> create : new Callable<?>[] { () -> Manager.createDataSource(locator), () -> Manager.createPlayer(locator) })
            try {
                create.call();
                fail();
            } catch (InvalidPlayListException e) {
                assertEquals("Media locator doesn't exist on the disc", e.getMessage());
            }
        assertEquals(0, media.protocol.tracked.DataSource.connected);
    }

    @Test
    public void theControlFactoryAnswersNoControlsForWhatAControllerDoesNotSupport() throws Exception {
        ControlFactory factory = new ControlFactory();
        Player sound = Manager.createPlayer(new MediaLocator("bd://SOUND:00"));
        assertNull(factory.getPlaybackControl(sound));
        assertNull(factory.getDVBMediaSelectControl(sound));
        assertNull(factory.getAWTVideoSizeControl(sound));
        Controller unknown = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(),
                new Class<?>[] { Controller.class }, (proxy, method, args) -> null);
        assertEquals(0, factory.getControls(unknown).length);
        sound.close();
    }

    @Test
    public void theAudioControlSelectsByLanguageAndTheDefaultLanguageIsThatOfTheStreamTheFirmwarePicks() throws Exception {
        Player player = Manager.createPlayer(new MediaLocator(PLAYLIST));
        Recorder events = new Recorder();
        player.addControllerListener(events);
        player.prefetch();
        events.await("PrefetchCompleteEvent");
        AudioControl audio = (AudioControl) player.getControl("org.bluray.media.AudioControl");
        assertArrayEquals(new int[] { 1, 2 }, audio.listAvailableStreamNumbers());
        audio.selectLanguage("fra");
        assertEquals(2, audio.getCurrentStreamNumber());
        assertEquals("eng", audio.selectDefaultLanguage());
        player.close();
    }

    @Test
    public void aMediaTimeEventIsHeardEvenWhenAnotherPlayersControlWasRegisteredFirst() throws Exception {
        Player other = Manager.createPlayer(new MediaLocator(PLAYLIST));
        Recorder otherEvents = new Recorder();
        other.addControllerListener(otherEvents);
        other.realize();
        otherEvents.await("RealizeCompleteEvent");
        other.getControl("org.davic.media.MediaTimeEventControl");
        Player player = Manager.createPlayer(new MediaLocator(PLAYLIST));
        Recorder events = new Recorder();
        player.addControllerListener(events);
        player.realize();
        events.await("RealizeCompleteEvent");
        MediaTimeEventControl control = (MediaTimeEventControl) player.getControl("org.davic.media.MediaTimeEventControl");
        final List<Long> heard = Collections.synchronizedList(new ArrayList<Long>());
        player.start();
        events.await("StartEvent");
        control.notifyWhen(new MediaTimeEventListener() {
            public void receiveMediaTimeEvent(MediaTimeEvent e) {
                heard.add(e.getEventTime());
            }
        }, 200000000L);
        for (long end = System.currentTimeMillis() + 3000; heard.isEmpty() && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        assertEquals("[200000000]", heard.toString());
        other.close();
        player.close();
    }

    @Test
    public void subtitlesSwitchedOnAreReportedToTheSubtitleListeners() throws Exception {
        Player player = Manager.createPlayer(new MediaLocator(PLAYLIST));
        Recorder events = new Recorder();
        player.addControllerListener(events);
        player.start();
        events.await("StartEvent");
        SubtitlingControl subtitles = (SubtitlingControl) player.getControl("org.bluray.media.SubtitlingControl");
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        subtitles.addSubtitleListener(new SubtitleListener() {
            public void subtitleStatusChanged(java.util.EventObject e) {
                heard.add(e.getClass().getSimpleName());
            }
        });
        assertEquals("[deu]", java.util.Arrays.toString(subtitles.listAvailableLanguages()));
        subtitles.selectLanguage("deu");
        assertFalse(subtitles.setSubtitling(true));
        assertTrue(subtitles.isSubtitlingOn());
        for (long end = System.currentTimeMillis() + 3000; heard.isEmpty() && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        assertEquals("[SubtitleSelectedEvent]", heard.toString());
        subtitles.setSubtitling(false);
        player.close();
    }

    @Test
    public void aSecondPlayerTakesThePlaybackRightsFromTheFirst() throws Exception {
        Player first = Manager.createPlayer(new MediaLocator(PLAYLIST));
        Recorder firstEvents = new Recorder();
        first.addControllerListener(firstEvents);
        first.start();
        firstEvents.await("StartEvent");
        Player second = Manager.createPlayer(new MediaLocator(PLAYLIST));
        Recorder secondEvents = new Recorder();
        second.addControllerListener(secondEvents);
        second.start();
        secondEvents.await("StartEvent");
        firstEvents.await("DeallocateEvent");
        assertEquals(Player.Realized, first.getState());
        assertArrayEquals(new Player[] { second }, PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers());
        first.close();
        second.close();
    }
}
