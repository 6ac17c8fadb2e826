package com.philips.bluray.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.PackageManager;
import javax.media.TimeBase;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/**
 * Data sources, the system time base, class lists and an application's own prefix lists,
 * which are dropped when the application leaves the database.
 */
public class ManagerXletTest {

    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    public static class PrefixXlet implements Xlet {
        public void initXlet(XletContext ctx) {
        }

        public void startXlet() {
            try {
                seen.add("lists " + PackageManager.getProtocolPrefixList() + PackageManager.getContentPrefixList());
                // the usual way: get the list, add a prefix, set it
                Vector<String> mine = PackageManager.getProtocolPrefixList();
                mine.add("org.example");
                PackageManager.setProtocolPrefixList(mine);
                Vector<String> content = PackageManager.getContentPrefixList();
                content.add("org.example");
                PackageManager.setContentPrefixList(content);
                mine.add("changed later");
                content.add("changed later");
                seen.add("sources " + Manager.getDataSourceList("bd"));
                seen.add("handlers " + Manager.getHandlerClassList("video/mpeg"));
                for (Runnable commit : new Runnable[] { PackageManager::commitProtocolPrefixList, PackageManager::commitContentPrefixList })
                    try {
                        commit.run();
                    } catch (SecurityException e) {
                        seen.add("commit refused");
                    }
                seen.add(Manager.createDataSource(new MediaLocator("bd://0.PLAYLIST:00001")).getContentType());
                try {
                    Manager.createDataSource(new MediaLocator("bd://0.PLAYLIST:00002"));
                } catch (Exception e) {
                    seen.add(e.getMessage());
                }
                TimeBase time = Manager.getSystemTimeBase();
                long before = time.getNanoseconds();
                Thread.sleep(5);
                seen.add("time base " + (time == Manager.getSystemTimeBase() && time.getNanoseconds() > before));
            } catch (Throwable e) {
                seen.add(e.toString());
            }
        }

        public void pauseXlet() {
        }

        public void destroyXlet(boolean unconditional) {
        }
    }

    @Test
    public void anXletsPrefixListsShapeItsClassListsAndGoWhenItLeavesTheDatabase() throws Exception {
        TestDisc.App other = new TestDisc.App(1, RecordingXlet.class);
        new TestDisc(0x4D).titles().jar(0, PrefixXlet.class, RecordingXlet.class)
                .bdjo(1, new String[] { "00001" }, new TestDisc.App(0x4002, PrefixXlet.class)).bdjo(2, other).start();
        Firmware.command("select 1 1");
        for (long end = System.currentTimeMillis() + 10000; seen.size() < 8 && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        assertEquals("[lists [com.philips.bluray][com.philips.bluray], "
                + "sources [media.protocol.bd.DataSource, com.philips.bluray.media.protocol.bd.DataSource, org.example.media.protocol.bd.DataSource], "
                + "handlers [media.content.video.mpeg.Handler, com.philips.bluray.media.content.video.mpeg.Handler, org.example.media.content.video.mpeg.Handler], "
                + "commit refused, commit refused, video/mpeg, Media locator is not accessible within the current title, time base true]", seen.toString());
        // the stack itself keeps the default lists
        assertEquals("[com.philips.bluray][com.philips.bluray]", PackageManager.getProtocolPrefixList().toString()
                + PackageManager.getContentPrefixList());

        Firmware.command("change 2 2");
        assertTrue(RecordingXlet.await("1.1 start", 10000));
        seen.clear();
        Firmware.command("change 1 1");
        for (long end = System.currentTimeMillis() + 10000; seen.isEmpty() && System.currentTimeMillis() < end;)
            Thread.sleep(20);
        assertEquals("lists [com.philips.bluray][com.philips.bluray]", seen.get(0));
    }
}
