/*
 * Checks JarInfoManager's static registry. Replacing the mountable list keeps the JarInfo of a jar
 * that is still listed, drops unlisted ones and adds new ones. unmountUnusedJars then unmounts jar
 * 2, and flush empties the registry. The state is static, so the calls must run in this order.
 */
package com.philips.bluray.io.dsmcc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.ArrayList;

import org.dvb.application.AppID;
import org.junit.Test;

public class JarInfoManagerTest {

    private static JarMountInfo jar(int id) {
        return new JarMountInfo(id, new ArrayList());
    }

    @Test
    public void mountableJarsAreMergedAndMountsOfStoppedAppsAreDropped() {
        Firmware.printed(); // loads the stand-in library that Log prints through
        JarInfoManager.setMountableJars(new JarMountInfo[] {jar(1), jar(2)});
        JarInfo kept = JarInfoManager.getJarInfo(2);
        kept.mount();
        assertTrue(kept.isMounted());
        JarInfoManager.setMountableJars(new JarMountInfo[] {jar(3), jar(2)});
        assertNull(JarInfoManager.getJarInfo(1));
        // Jar 2 is listed in both sets, so the same object, still mounted, survives the
        // replacement.
        assertSame(kept, JarInfoManager.getJarInfo(2));
        assertNotNull(JarInfoManager.getJarInfo(3));
        JarInfoManager.unmountUnusedJars(new AppID[] {new AppID(1, 2)});
        // Jar 2 was built with an empty list, and passing only app 1.2 leaves it unmounted.
        assertFalse(kept.isMounted());
        JarInfoManager.flush();
        assertNull(JarInfoManager.getJarInfo(2));
    }
}
