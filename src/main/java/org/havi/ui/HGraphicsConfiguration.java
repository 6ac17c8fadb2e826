package org.havi.ui;

import java.awt.Dimension;

/** One configuration of a graphics device: its pixel resolution. */
public class HGraphicsConfiguration {

    private final Dimension resolution;

    HGraphicsConfiguration(Dimension resolution) {
        this.resolution = resolution;
    }

    public Dimension getPixelResolution() {
        return new Dimension(resolution);
    }
}
