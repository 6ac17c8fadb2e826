package org.havi.ui;

import java.awt.Dimension;
import java.awt.Point;

/** Preferences (object and priority per key) for the placement of a scene. */
public class HSceneTemplate {

    public static final int REQUIRED = 1;
    public static final int PREFERRED = 2;
    public static final int UNNECESSARY = 3;

    public static final int GRAPHICS_CONFIGURATION = 0;
    public static final int SCENE_PIXEL_DIMENSION = 1;
    public static final int SCENE_PIXEL_LOCATION = 2;
    public static final int SCENE_SCREEN_DIMENSION = 4;
    public static final int SCENE_SCREEN_LOCATION = 8;

    public static final Dimension LARGEST_PIXEL_DIMENSION = new Dimension(-1, -1);

    private final Object[] objects = new Object[9];

    private final int[] priorities = { UNNECESSARY, UNNECESSARY, UNNECESSARY, UNNECESSARY,
            UNNECESSARY, UNNECESSARY, UNNECESSARY, UNNECESSARY, UNNECESSARY };

    /**
     * Stores a copy of a location or size value, so the factory's adjustments never change the
     * caller's object (nor LARGEST_PIXEL_DIMENSION).
     */
    public void setPreference(int preference, Object object, int priority) {
        if (object instanceof Dimension) {
            object = new Dimension((Dimension) object);
        } else if (object instanceof Point) {
            object = new Point((Point) object);
        } else if (object instanceof HScreenDimension) {
            HScreenDimension d = (HScreenDimension) object;
            object = new HScreenDimension(d.width, d.height);
        } else if (object instanceof HScreenPoint) {
            HScreenPoint p = (HScreenPoint) object;
            object = new HScreenPoint(p.x, p.y);
        }
        objects[preference] = object;
        priorities[preference] = priority;
    }

    /** The stored object itself (the factory adjusts it in place), or null. */
    public Object getPreferenceObject(int preference) {
        return objects[preference];
    }

    public int getPreferencePriority(int preference) {
        return priorities[preference];
    }
}
