package com.philips.bluray.ti;

import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.tv.service.SIManager;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerSpec;
import javax.tv.util.TVTimerWentOffEvent;
import javax.tv.util.TVTimerWentOffListener;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.junit.Test;

import testdisc.TestDisc;

/** An xlet of a selected title reads its user language, gets a timer event and lists the titles. */
public class ServicesXletTest {

    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    public static class ServicesXlet implements Xlet, TVTimerWentOffListener {
        public void initXlet(XletContext ctx) {
        }

        public void startXlet() {
            GeneralPreference language = new GeneralPreference("User Language");
            UserPreferenceManager.getInstance().read(language);
            seen.add("language " + language.getMostFavourite());
            TVTimerSpec spec = new TVTimerSpec();
            spec.setTime(50);
            spec.addTVTimerWentOffListener(this);
            try {
                TVTimer.getTimer().scheduleTimerSpec(spec);
            } catch (Exception e) {
                seen.add(e.toString());
            }
            StringBuilder titles = new StringBuilder("titles");
            for (ServiceIterator it = SIManager.createInstance().filterServices(null).createServiceIterator(); it.hasNext();)
                titles.append(" " + it.nextService().getLocator());
            seen.add(titles.toString());
        }

        public void timerWentOff(TVTimerWentOffEvent e) {
            seen.add("timer");
        }

        public void pauseXlet() {
        }

        public void destroyXlet(boolean unconditional) {
        }
    }

    @Test
    public void anXletOfTheSelectedTitleReadsItsLanguageGetsATimerEventAndListsTheTitles() throws Exception {
        TestDisc disc = new TestDisc(0x5A).titles();
        disc.bdjo(1, new TestDisc.App(0x4002, ServicesXlet.class)).jar(0, ServicesXlet.class).start();
        Firmware.command("select 1 1");
        long end = System.currentTimeMillis() + 10000;
        while (seen.size() < 3 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(seen.toString(), seen.contains("language eng"));
        assertTrue(seen.toString(), seen.contains("titles bd://ffff bd://1 bd://2"));
        assertTrue(seen.toString(), seen.contains("timer"));
    }
}
