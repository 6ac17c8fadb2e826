/*
 * Carries the animation context and the index of the buffer the firmware has shown, both fixed at
 * construction.
 */
package com.philips.bluray.ui;

import java.util.EventObject;

/**
 * The firmware has shown (blitted) one buffer of a frame-accurate animation.
 */
public class BlitPerformedNativeEvent extends EventObject {
    private final long faaContext;
    private final int bufferIndex;

    public BlitPerformedNativeEvent(Object source, long faaContext, int bufferIndex) {
        super(source);
        this.faaContext = faaContext;
        this.bufferIndex = bufferIndex;
    }

    public long getFAAContext() {
        return faaContext;
    }

    /**
     * The index of the shown buffer within the animation's ring, in the form
     * RingBuffer.postBlitPerformed takes.
     */
    public int getBufferIndex() {
        return bufferIndex;
    }
}
