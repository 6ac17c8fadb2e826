/*
 * Runs a test disc whose xlet loads a font from a URL through FontFactory. While the xlet runs,
 * the factory's static storage must hold fonts for that application's AppID, and after the stack
 * stops it must not. The xlet and the test share state only through system properties:
 * FontXlet.url carries the font location in, and FontXlet.done marks that loading was attempted.
 */
package org.dvb.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.philips.bluray.ui.dvb.FontDataStorage;

import firmware.Firmware;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppID;
import org.junit.Test;

import testdisc.TestDisc;

/** An application's downloaded font goes when the application is destroyed. */
public class FontFactoryDestroyTest {

    /** Loads the font at the URL in property FontXlet.url; sets FontXlet.done. */
    public static class FontXlet implements Xlet {
        public void initXlet(XletContext ctx) {
        }

        public void startXlet() {
            try {
                new FontFactory(new URL(System.getProperty("FontXlet.url")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The property is set even when loading threw, so the test's wait still ends; the
            // later assertNotNull then reports the failure.
            System.setProperty("FontXlet.done", "");
        }

        public void pauseXlet() {
        }

        public void destroyXlet(boolean unconditional) {
        }
    }

    @Test
    public void downloadedFontGoesWithItsApplication() throws Exception {
        System.setProperty("FontXlet.url", new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toURI().toString());
        new TestDisc(12).bdjo(1, new TestDisc.App(1, FontXlet.class)).jar(0, FontXlet.class).start();
        Firmware.command("select 1 1");
        // Polls every 20 ms, at most 250 times, which is about 5 s.
        for (int i = 0; i < 250 && System.getProperty("FontXlet.done") == null; i++)
            Thread.sleep(20);
        // storage is a private static field, so it is read by reflection with a null instance.
        Field f = FontFactory.class.getDeclaredField("storage");
        f.setAccessible(true);
        FontDataStorage storage = (FontDataStorage) f.get(null);
        // Org id 1 is TestDisc.App's default and app id 1 is the one given to the App above.
        AppID app = new AppID(1, 1);
        assertNotNull(storage.getAllFonts(app));

        Firmware.command("stop");
        // Removal can finish after the stop command returns, so the test polls before asserting.
        for (int i = 0; i < 250 && storage.getAllFonts(app) != null; i++)
            Thread.sleep(20);
        assertNull(storage.getAllFonts(app));
    }
}
