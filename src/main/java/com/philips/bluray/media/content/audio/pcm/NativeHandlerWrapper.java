/*
 * Contract for the firmware's interactive-audio calls. nativeSetSource describes a clip by start,
 * duration, loop flag, sampling frequency and sampling format. Most other calls act on one player
 * id, and nativeGetClosestRate maps a requested rate.
 */
package com.philips.bluray.media.content.audio.pcm;

/**
 * The firmware's interactive-audio commands, as NativeHandler calls them.
 */
public interface NativeHandlerWrapper {

    int nativeSetSource(long startTime, long duration, boolean enableLoop, int samplingFrequency, int samplingFormat);

    int nativePlay(int id);

    int nativeStop(int id);

    int nativeRelease(int id);

    int nativePause(int id);

    int nativeUnpause(int id);

    int nativeSetMediaTime(long mediatime, int id);

    int nativeSetRate(float newRate, int id);

    float nativeGetClosestRate(float rate);
}
