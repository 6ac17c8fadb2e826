package com.philips.bluray.ui;

/**
 * The ring of frame buffers of one frame-accurate animation. A buffer is busy from the time it is
 * handed to the firmware until the firmware reports it was shown.
 */
public class RingBuffer {

    private final boolean[] busy;

    private int next = 0;

    public RingBuffer(int size) {
        busy = new boolean[size];
    }

    /**
     * Waits for the next buffer in turn to be free, marks it busy and returns its index, or -1
     * after timeoutMillis.
     */
    public synchronized int acquire(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (busy[next]) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return -1;
            }
            wait(left);
        }
        int index = next;
        busy[index] = true;
        next = (next + 1) % busy.length;
        return index;
    }

    /** The firmware has shown buffer bufferIndex: it is free again; wakes the waiting drawer. */
    public synchronized void postBlitPerformed(int bufferIndex) {
        if (bufferIndex >= 0 && bufferIndex < busy.length) {
            busy[bufferIndex] = false;
            notifyAll();
        }
    }
}
