package com.philips.bluray.ui;

/**
 * The firmware's frame-accurate animation engine: player rate and state changes it needs, and the
 * animation contexts.
 */
public final class FAANativeWrapper {

    private FAANativeWrapper() {
    }

    static native void nPlaybackRateChanged(float rate);

    static native void nPlayerStateChanged(int state);

    /** Creates a native animation context with the given number of buffers; never 0. */
    public static native long nCreateContext(int buffers);

    public static native void nDestroyContext(long context);
}
