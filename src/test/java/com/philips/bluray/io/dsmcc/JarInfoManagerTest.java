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
        assertSame(kept, JarInfoManager.getJarInfo(2));
        assertNotNull(JarInfoManager.getJarInfo(3));
        JarInfoManager.unmountUnusedJars(new AppID[] {new AppID(1, 2)});
        assertFalse(kept.isMounted());
        JarInfoManager.flush();
        assertNull(JarInfoManager.getJarInfo(2));
    }

    @Test
    public void unusedJarsAreUnmountedWhileAnotherThreadChangesTheJars() throws Exception {
        Firmware.printed();
        JarMountInfo[][] sets = new JarMountInfo[2][50];
        for (int i = 0; i < 100; i++)
            sets[i / 50][i % 50] = jar(i);
        JarInfoManager.setMountableJars(sets[0]);
        Throwable[] failure = new Throwable[1];
        Thread changer = new Thread(() -> {
            for (int i = 0; i < 2000 && failure[0] == null; i++)
                JarInfoManager.setMountableJars(sets[i % 2]);
        });
        changer.start();
        try {
            while (changer.isAlive())
                JarInfoManager.unmountUnusedJars(new AppID[0]);
        } catch (Throwable t) {
            failure[0] = t;
        }
        changer.join();
        assertNull(failure[0]);
    }
}
