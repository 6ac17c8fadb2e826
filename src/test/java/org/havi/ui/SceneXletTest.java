package org.havi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.graphics.HSceneFrame;

import firmware.Firmware;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import org.bluray.ui.FrameAccurateAnimation;
import org.junit.Test;

import testdisc.TestDisc;

/**
 * A disc's xlet shows a scene with marked-up text, where refused requests leave it; a scene it
 * disposed is let go; its scene and animation go with it.
 */
public class SceneXletTest {

    private static Object await(String property) throws InterruptedException {
        for (int i = 0; i < 250 && System.getProperties().get(property) == null; i++)
            Thread.sleep(20);
        return System.getProperties().get(property);
    }

    /** Counts pure red pixels of the screen inside r. */
    private static int red(BufferedImage screen, Rectangle r) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                n += (screen.getRGB(x, y) & 0xffffff) == 0xff0000 ? 1 : 0;
        return n;
    }

    /** Half-way across and down, a quarter of the screen in each direction. */
    private static HSceneTemplate resize() {
        HSceneTemplate t = new HSceneTemplate();
        t.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(0.5f, 0.5f), HSceneTemplate.REQUIRED);
        t.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(0.25f, 0.25f), HSceneTemplate.REQUIRED);
        return t;
    }

    @Test
    public void xletShowsTextInItsSceneUntilDestroyed() throws Exception {
        new TestDisc(7).bdjo(1, new TestDisc.App(1, SceneXlet.class)).jar(0, SceneXlet.class).start();
        Firmware.command("select 1 1");
        HScene scene = (HScene) await("SceneXlet.scene");
        FrameAccurateAnimation animation = (FrameAccurateAnimation) await("SceneXlet.animation");
        assertEquals(new Rectangle(100, 50, 400, 200), scene.getBounds());
        assertSame(HSceneFrame.getInstance(), scene.getParent());
        assertEquals("null", System.getProperty("SceneXlet.second"));
        assertEquals("null", System.getProperty("SceneXlet.fullScreen"));
        WeakReference disposed = (WeakReference) System.getProperties().get("SceneXlet.disposed");
        for (int i = 0; i < 50 && disposed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(disposed.get());

        Robot robot = new Robot();
        BufferedImage screen = null;
        for (int i = 0; i < 100 && red(screen = robot.createScreenCapture(new Rectangle(0, 0, 720, 480)), scene.getBounds()) == 0; i++)
            Thread.sleep(20);
        assertTrue(red(screen, scene.getBounds()) > 20);
        assertEquals(red(screen, new Rectangle(0, 0, 720, 480)), red(screen, scene.getBounds()));

        HSceneFactory.getInstance().resizeScene(scene, resize());
        assertEquals(new Rectangle(360, 240, 180, 120), scene.getBounds());

        Firmware.command("stop");
        for (int i = 0; i < 250 && scene.getParent() != null; i++)
            Thread.sleep(20);
        assertNull(scene.getParent());
        assertEquals(0, animation.getPFAAContext());
    }
}
