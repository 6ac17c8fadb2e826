package org.havi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.philips.bluray.graphics.devices.BDJDeviceManager;

import firmware.Firmware;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.BeforeClass;
import org.junit.Test;

/** The template rules that place scenes. */
public class HSceneFactoryTest {

    @BeforeClass
    public static void configuration() {
        Firmware.printed(); // loads the library the stack logs through, as its start does
        BDJDeviceManager.setUpInitialConfiguration(1); // 1280x720, as a BDJO sets it
    }

    private static HSceneTemplate template(Point location, Dimension size, int priority) {
        HSceneTemplate t = new HSceneTemplate();
        t.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, location, priority);
        t.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, size, priority);
        return t;
    }

    @Test
    public void requiredValuesOutsideTheScreenAreRefusedPreferredOnesClamped() {
        HSceneFactory factory = HSceneFactory.getInstance();
        assertNull(factory.getBestSceneTemplate(template(new Point(0, 0), new Dimension(1281, 10), HSceneTemplate.REQUIRED)));
        HSceneTemplate best = factory.getBestSceneTemplate(template(new Point(1000, 0), new Dimension(2000, 10), HSceneTemplate.PREFERRED));
        assertEquals(new Rectangle(0, 0, 1280, 10), HScene.getTemplateRectangle(best));
    }

    @Test
    public void fullScreenSceneCoversTheCurrentConfiguration() {
        HGraphicsDevice device = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
        assertEquals(new Dimension(1280, 720), device.getCurrentConfiguration().getPixelResolution());
        HSceneTemplate full = new HSceneTemplate();
        full.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, HSceneTemplate.LARGEST_PIXEL_DIMENSION, HSceneTemplate.REQUIRED);
        full.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(0, 0), HSceneTemplate.REQUIRED);
        assertEquals(new Rectangle(0, 0, 1280, 720),
                HScene.getTemplateRectangle(HSceneFactory.getInstance().getBestSceneTemplate(full)));
        assertEquals(new Dimension(-1, -1), HSceneTemplate.LARGEST_PIXEL_DIMENSION);
    }
}
