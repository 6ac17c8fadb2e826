package org.havi.ui;

/** A location on the screen in normalized coordinates (0.0 to 1.0). */
public class HScreenPoint {

    public float x;

    public float y;

    public HScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
