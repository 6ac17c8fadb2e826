/*
 * Selects and reads back the secondary audio stream. It works like the primary control, but uses
 * its own native selection call and a different status register.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.system.RegisterAccess;

/**
 * The secondary audio stream: the low byte of PSR 14 holds its number.
 */
public class SecondaryAudioControlImpl extends AudioControlImpl implements SecondaryAudioControl {

    public SecondaryAudioControlImpl(Handler handler) {
        super(handler);
    }

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
        // A non-zero native result means the firmware refused the stream, and
        // StreamNotAvailableException is thrown.
        if (nSelectStream(streamNumber) != 0)
            throw new StreamNotAvailableException("Secondary audio stream " + streamNumber + " is not available");
    }

    public int getCurrentStreamNumber() {
        // Masking keeps only the low byte, so a register value of 0x0A02 reads as stream 2.
        return RegisterAccess.getInstance().getPSR(14) & 0xFF;
    }

    private static native int nSelectStream(int streamNumber);
}
