package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import firmware.Firmware;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.tv.xlet.XletContext;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseEvent;
import org.dvb.application.AppsDatabaseEventListener;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.IllegalProfileParameterException;
import org.dvb.application.RunningApplicationsFilter;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/** What applications read from AppsDatabase and hear from it; an xlet pausing itself and asking to resume. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppsDatabaseTest {
    private static final AppID SHOWN = new AppID(1, 4), PRESENT = new AppID(1, 5);
    private static final List<String> heard = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startStack() throws Exception {
        TestDisc.App shown = new TestDisc.App(4, RecordingXlet.class);
        shown.name = "alpha";
        shown.moreNames = new String[] { "fra", "alphe" };
        shown.priority = 7;
        shown.profile = 2;
        TestDisc.App present = new TestDisc.App(5, RecordingXlet.class);
        present.controlCode = 2;
        present.binding = 0;
        new TestDisc(0x33).bdjo(1, shown, present).jar(0, RecordingXlet.class).start();
        AppsDatabase.getAppsDatabase().addListener(new AppsDatabaseEventListener() {
            public void newDatabase(AppsDatabaseEvent e) {
                heard.add("database " + e.getEventId());
            }

            public void entryAdded(AppsDatabaseEvent e) {
            }

            public void entryRemoved(AppsDatabaseEvent e) {
            }

            public void entryChanged(AppsDatabaseEvent e) {
            }
        });
        Firmware.command("psr 18 0x667261"); // user language "fra"
        Firmware.command("select 1 1");
        assertTrue(RecordingXlet.await("1.4 start", 10000));
    }

    @Test
    public void a_applicationsReadTheDatabaseThroughTheFiltersAndHearItsListeners() throws Exception {
        AppsDatabase db = AppsDatabase.getAppsDatabase();
        assertEquals(2, db.size());
        assertEquals(Arrays.asList(SHOWN), Collections.list(db.getAppIDs(new RunningApplicationsFilter())));
        List<?> current = Collections.list(db.getAppAttributes(new CurrentServiceFilter()));
        assertEquals(1, current.size());
        AppAttributes shown = (AppAttributes) current.get(0);
        assertEquals(SHOWN, shown.getIdentifier());
        assertEquals("alphe", shown.getName());
        assertEquals(7, shown.getPriority());
        assertArrayEquals(new String[] { "mhp.profile.interactive_broadcast" }, shown.getProfiles());
        try {
            shown.getVersions("mhp.profile.enhanced_broadcast");
            fail();
        } catch (IllegalProfileParameterException expected) {
        }
        assertFalse(((AppAttributes) db.getAppAttributes(PRESENT)).isDiscBound());
        assertEquals(Arrays.asList("database 0"), heard);
    }

    @Test
    public void b_anXletPausesItselfAndAsksToBeResumed() throws Exception {
        XletContext context = RecordingXlet.contexts.get("1.4");
        AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy(SHOWN);
        proxy.addAppStateChangeEventListener(e -> heard.add("state " + e.getFromState() + " " + e.getToState()));
        context.notifyPaused();
        assertEquals(AppProxy.PAUSED, proxy.getState());
        context.resumeRequest();
        for (int i = 0; i < 500 && heard.size() < 3; i++)
            Thread.sleep(10);
        assertEquals(Arrays.asList("database 0", "state 0 3", "state 3 0"), heard);
        assertEquals(Arrays.asList("1.4 init", "1.4 start", "1.4 start"), RecordingXlet.events);
        assertEquals("00000", context.getXletProperty("dvb.j.location.base"));
        assertArrayEquals(new String[0], (String[]) context.getXletProperty("dvb.caller.parameters"));
    }

    @Test
    public void c_shutdownReleasesTheAttributesOfTheEntriesLeft() throws Exception {
        AppAttributes present = (AppAttributes) AppsDatabase.getAppsDatabase().getAppAttributes(PRESENT);
        Firmware.command("shutdown");
        assertTrue(Firmware.await("bdj manager destroyed", 10000));
        assertNull(present.getIdentifier());
    }
}
