package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.Collections;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;
import org.dvb.application.RunningApplicationsFilter;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/** Applications controlling applications through AppsDatabase and AppProxy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppProxyTest {
    private static final AppID TARGET = new AppID(1, 5);

    /** Starts, pauses, resumes and stops app 5, each after the last step's event was heard, then ends itself. */
    public static class Controller extends RecordingXlet implements AppStateChangeEventListener {
        public void startXlet() {
            super.startXlet();
            new Thread() {
                public void run() {
                    AppProxy target = AppsDatabase.getAppsDatabase().getAppProxy(TARGET);
                    target.addAppStateChangeEventListener(Controller.this);
                    target.start(new String[] { "go" });
                    waitFor("event 2 0");
                    target.pause();
                    waitFor("event 0 3");
                    target.resume();
                    waitFor("event 3 0");
                    target.stop(true);
                    waitFor(target, AppProxy.NOT_LOADED);
                    context.notifyDestroyed();
                }
            }.start();
        }

        public void stateChange(AppStateChangeEvent e) {
            events.add("event " + e.getFromState() + " " + e.getToState());
        }

        /** Waits until this listener has heard the transition, so the next step follows its event. */
        private static void waitFor(String event) {
            try {
                await(event, 5000);
            } catch (InterruptedException e) {
            }
        }

        private static void waitFor(AppProxy p, int state) {
            for (int i = 0; i < 500 && p.getState() != state; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @BeforeClass
    public static void startStack() throws Exception {
        TestDisc.App controller = new TestDisc.App(4, Controller.class);
        TestDisc.App target = new TestDisc.App(5, RecordingXlet.class);
        target.controlCode = 2;
        target.name = "target";
        new TestDisc(0x77).bdjo(1, controller, target).jar(0, RecordingXlet.class, Controller.class).start();
    }

    @Test
    public void a_anXletStartsPausesResumesAndStopsAnotherThroughItsProxy() throws Exception {
        AppsDatabase db = AppsDatabase.getAppsDatabase();
        Firmware.command("select 1 1");
        assertTrue(RecordingXlet.await("1.4 start", 10000));
        assertEquals(2, db.size());
        assertEquals(2, Collections.list(db.getAppIDs(new CurrentServiceFilter())).size());
        AppAttributes attributes = (AppAttributes) db.getAppAttributes(TARGET);
        assertEquals("target", attributes.getName("eng"));
        assertTrue(attributes.isDiscBound());
        assertArrayEquals(new int[] { 1, 0, 3 }, attributes.getVersions("mhp.profile.enhanced_broadcast"));
        assertTrue(RecordingXlet.await("event 0 1", 10000));
        assertEquals("[1.5 init, 1.5 start, event 2 0, 1.5 pause, event 0 3, 1.5 start, event 3 0, 1.5 destroy, event 0 1]",
                RecordingXlet.events.subList(RecordingXlet.events.indexOf("1.5 init"), RecordingXlet.events.size()).toString());
        assertArrayEquals(new String[] { "go" }, (String[]) RecordingXlet.contexts.get("1.5").getXletProperty("dvb.caller.parameters"));
    }

    @Test
    public void b_withNothingLeftAfterNotifyDestroyedTheStackAsksToStopTheTitle() throws Exception {
        ApplicationManager.requestStartTitle(2, false);
        assertTrue(Firmware.await("request title change 2 false", 2000));
        assertTrue(Firmware.await("request stop title true", 8000));
        assertEquals(DVBJProxy.NOT_LOADED, AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, 4)).getState());
        assertEquals(0, Collections.list(AppsDatabase.getAppsDatabase().getAppIDs(new RunningApplicationsFilter())).size());
    }
}
