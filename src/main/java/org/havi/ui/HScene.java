package org.havi.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The top-level container of an application's components, placed in the shared scene frame by
 * HSceneFactory.
 */
public class HScene extends Container {

    /** Set by HSceneFactory.dispose. */
    boolean disposed;

    protected HScene() {
        setLayout(null);
    }

    /** Moves and sizes this scene as the supported form of the template gives. */
    void resizeSceneTemplate(HSceneTemplate template) {
        HSceneTemplate best = updateGraphicsDevice(template);
        if (best != null) {
            Rectangle r = getTemplateRectangle(best);
            if (r.x >= 0 && r.y >= 0) {
                setLocation(r.x, r.y);
            }
            if (r.width >= 0 && r.height >= 0) {
                setSize(r.width, r.height);
            }
        }
    }

    /**
     * Returns the supported form of the template, or null. A supported configuration other than
     * the current one is made current first.
     */
    static HSceneTemplate updateGraphicsDevice(HSceneTemplate template) {
        HSceneTemplate best = HSceneFactory.getInstance().getBestSceneTemplate(template);
        HGraphicsDevice device = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
        Object config = best == null ? null : best.getPreferenceObject(HSceneTemplate.GRAPHICS_CONFIGURATION);
        if (config != null && config != device.getCurrentConfiguration()) {
            device.setGraphicsConfiguration((HGraphicsConfiguration) config);
            best = HSceneFactory.getInstance().getBestSceneTemplate(template);
        }
        return best;
    }

    /**
     * The pixel rectangle of a template: pixel keys first, else screen keys times the current
     * resolution; -1 where the template says nothing.
     */
    static Rectangle getTemplateRectangle(HSceneTemplate template) {
        Dimension res = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice()
                .getCurrentConfiguration().getPixelResolution();
        Rectangle r = new Rectangle(-1, -1, -1, -1);
        Point p = (Point) template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        HScreenPoint sp = (HScreenPoint) template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        if (p != null) {
            r.setLocation(p);
        } else if (sp != null) {
            r.setLocation(Math.round(sp.x * res.width), Math.round(sp.y * res.height));
        }
        Dimension d = (Dimension) template.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        HScreenDimension sd = (HScreenDimension) template.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        if (d != null) {
            r.setSize(d);
        } else if (sd != null) {
            r.setSize(Math.round(sd.width * res.width), Math.round(sd.height * res.height));
        }
        return r;
    }
}
