package org.havi.ui;

/** A size on the screen in normalized coordinates (0.0 to 1.0). */
public class HScreenDimension {

    public float width;

    public float height;

    public HScreenDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
