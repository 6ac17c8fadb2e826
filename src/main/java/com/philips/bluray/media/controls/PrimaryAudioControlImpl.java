/*
 * Selects and reads back the primary audio stream. Selection goes through native code. The current
 * number comes from the player status register, so it shows what the firmware actually switched
 * to.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.system.RegisterAccess;
import org.davic.media.AudioLanguageControl;

/**
 * The primary audio stream: PSR 1 holds its number, the firmware switches it.
 */
public class PrimaryAudioControlImpl extends AudioControlImpl implements PrimaryAudioControl, AudioLanguageControl {

    public PrimaryAudioControlImpl(Handler handler) {
        super(handler);
    }

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
        // The native call returns 0 when it accepts the stream. Any other code turns into
        // StreamNotAvailableException, and the current stream stays as it was.
        if (nSelectStream(streamNumber) != 0)
            throw new StreamNotAvailableException("Audio stream " + streamNumber + " is not available");
    }

    public int getCurrentStreamNumber() {
        // Only the low byte is the stream number, so a register value of 0x0103 reads as 3.
        return RegisterAccess.getInstance().getPSR(1) & 0xFF;
    }

    private static native int nSelectStream(int streamNumber);
}
