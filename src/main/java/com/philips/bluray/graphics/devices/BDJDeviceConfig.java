package com.philips.bluray.graphics.devices;

import java.awt.Dimension;

/**
 * The HAVi configurations a BDJO may name as its default (TerminalInfo), by id.
 */
public final class BDJDeviceConfig {

    /** Pixel resolutions of the HAVi configuration ids 0..4. */
    private static final int[][] SIZES = { { 1920, 1080 }, { 1280, 720 }, { 720, 576 },
            { 720, 480 }, { 960, 540 } };

    private BDJDeviceConfig() {
    }

    /** Number of known configuration ids. */
    public static int getCount() {
        return SIZES.length;
    }

    /**
     * Returns the pixel resolution of a HAVi configuration id.
     * @throws IllegalArgumentException for an unknown id
     */
    public static Dimension getDimension(int id) {
        if (id < 0 || id >= SIZES.length) {
            throw new IllegalArgumentException("unknown HAVi configuration id " + id);
        }
        return new Dimension(SIZES[id][0], SIZES[id][1]);
    }
}
