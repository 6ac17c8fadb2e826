package org.havi.ui;

/** The one screen, with the graphics plane as its default graphics device. */
public class HScreen {

    private static final HScreen DEFAULT = new HScreen();

    private final HGraphicsDevice graphicsDevice = new HGraphicsDevice();

    private HScreen() {
    }

    public static HScreen getDefaultHScreen() {
        return DEFAULT;
    }

    public HGraphicsDevice getDefaultHGraphicsDevice() {
        return graphicsDevice;
    }
}
