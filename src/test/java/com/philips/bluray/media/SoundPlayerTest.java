package com.philips.bluray.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.philips.bluray.media.player.content.VideoMpegHandlerFactory;
import com.philips.bluray.media.protocol.bd.DataSource;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManager;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import firmware.Firmware;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;

import org.bluray.media.PanningControl;
import org.dvb.media.DripFeedDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** Interactive sounds through NativeHandler, their channel budget, and drip-feed players. */
public class SoundPlayerTest {

    @BeforeClass
    public static void soundTable() throws Exception {
        Firmware.command("sound 2 400 mono");
        Firmware.command("sound 3 5000 mono");
        Firmware.command("sound 4 5000 stereo");
    }

    static Player prefetched(String locator, PlayListPlayerTest.Recorder events) throws Exception {
        Player player = Manager.createPlayer(new MediaLocator(locator));
        player.addControllerListener(events);
        player.prefetch();
        events.await("PrefetchCompleteEvent");
        return player;
    }

    @Test
    public void aSoundIsStartedStoppedResumedMovedAndRatedAndPlaysToItsEnd() throws Exception {
        PlayListPlayerTest.Recorder events = new PlayListPlayerTest.Recorder();
        Player sound = prefetched("bd://SOUND:02", events);
        sound.start();
        events.await("StartEvent");
        sound.stop();
        events.await("StopByRequestEvent");
        sound.setMediaTime(new Time(0.2));
        assertEquals(2.0f, sound.setRate(2.0f), 0);
        ((PanningControl) sound.getControl("org.bluray.media.PanningControl")).setLeftRight(-1);
        sound.start();
        events.await("EndOfMediaEvent");
        sound.close();
        events.await("ControllerClosedEvent");
        assertEquals("[TransitionEvent, RealizeCompleteEvent, TransitionEvent, PrefetchCompleteEvent, StartEvent, "
                + "MediaPresentedEvent, StopByRequestEvent, MediaTimeSetEvent, RateChangeEvent, StartEvent, "
                + "MediaPresentedEvent, EndOfMediaEvent, DeallocateEvent, ControllerClosedEvent]", events.events.toString());
        String printed = Firmware.printed();
        for (String line : new String[] { "sound 0: set source, 400 ms mono", "sound 0: play at 0 ms", "sound 0: stop at",
                "sound 0: media time 200 ms", "sound 0: rate 2", "mixer: sound 0 panning left-right -1", "sound 0: play at 200 ms",
                "sound 0: end of media", "sound 0: release" })
            assertTrue(line, printed.contains(line));
    }

    @Test
    public void soundsShareTwoChannelsAndANewSoundBeyondThemStopsTheOldest() throws Exception {
        PlayerManager manager = PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager();
        PlayListPlayerTest.Recorder first = new PlayListPlayerTest.Recorder(), second = new PlayListPlayerTest.Recorder();
        Player a = prefetched("bd://SOUND:03", first);
        Player b = prefetched("bd://SOUND:03", second);
        // Asking again for rights it holds takes no channel more and stops no sound.
        manager.requestPlaybackRights(a);
        assertArrayEquals(new Player[] { a, b }, manager.getActivePlayers());
        Player c = prefetched("bd://SOUND:04", new PlayListPlayerTest.Recorder());
        first.await("DeallocateEvent");
        second.await("DeallocateEvent");
        assertArrayEquals(new Player[] { c }, manager.getActivePlayers());
        c.close();
        Player d = prefetched("bd://SOUND:03", new PlayListPlayerTest.Recorder());
        assertArrayEquals(new Player[] { d }, manager.getActivePlayers());
        // A sound no longer managed gives its channel back: a stereo sound then takes both.
        manager.unregisterPlayer(d);
        Player e = prefetched("bd://SOUND:04", new PlayListPlayerTest.Recorder());
        assertArrayEquals(new Player[] { e }, manager.getActivePlayers());
        for (Player p : new Player[] { a, b, d, e })
            p.close();
    }

    @Test(timeout = 10000)
    public void aSoundClosedRightAfterItsStartClosesWithoutWaitingOutThePlayTimeout() throws Exception {
        Player sound = Manager.createPlayer(new MediaLocator("bd://SOUND:02"));
        long begin = System.currentTimeMillis();
        sound.start();
        sound.close();
        assertTrue(System.currentTimeMillis() - begin < 2000);
    }

    @Test
    public void aDripFeedPlayerShowsFedFramesAndIsRefusedWhileAnHDPlaylistPlays() throws Exception {
        DripFeedDataSource source = new DripFeedDataSource();
        Player drip = Manager.createPlayer(source);
        PlayListPlayerTest.Recorder events = new PlayListPlayerTest.Recorder();
        drip.addControllerListener(events);
        drip.start();
        events.await("StartEvent");
        source.feed(new byte[100]);
        assertTrue(Firmware.await("dripfeed: frame 1, 100 bytes, shown", 1000));
        assertTrue(drip.getControl("org.dvb.media.BackgroundVideoPresentationControl") != null);
        drip.close();

        Handler video = VideoMpegHandlerFactory.getInstance().newHandler();
        DataSource playlist = new DataSource();
        playlist.setLocator(new MediaLocator("bd://0.PLAYLIST:00001"));
        playlist.connect();
        video.setSource(playlist);
        PlayListPlayerTest.Recorder videoEvents = new PlayListPlayerTest.Recorder();
        video.addControllerListener(videoEvents);
        video.prefetch();
        videoEvents.await("PrefetchCompleteEvent");
        // Asking again for the rights it holds leaves the playlist player as it is.
        PlayerManagerFactory.getInstance().getVideoPlayerManager().requestPlaybackRights(video);
        assertEquals(Controller.Prefetched, video.getState());
        try {
            Manager.createPlayer(new DripFeedDataSource());
            fail();
        } catch (NoPlayerException e) {
            // refused while the 1920x1080 playlist holds the video player
        }
        video.close();
    }
}
