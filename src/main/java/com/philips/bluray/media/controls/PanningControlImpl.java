/*
 * Stores two panning axes. Each setter clamps its new value and sends both axes to the firmware
 * for getTarget, which is "primary" unless a subclass overrides it.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PanningControl;

/**
 * Keeps the position (each axis -1..1) and hands it to the firmware's mixer.
 */
public class PanningControlImpl extends GenericControl implements PanningControl {

    private float leftRight = 0.0f;
    private float frontRear = 0.0f;

    public PanningControlImpl(Handler handler) {
        super(handler);
    }

    protected String getTarget() {
        return "primary";
    }

    public void setLeftRight(float leftRight) {
        this.leftRight = Math.max(-1.0f, Math.min(1.0f, leftRight));
        // Both axes are sent on every call, so the stored front-rear value is sent again. For
        // example, setLeftRight(1.7) stores and sends 1.0.
        nSetPanning(getTarget(), this.leftRight, frontRear);
    }

    public float getLeftRight() {
        return leftRight;
    }

    public void setFrontRear(float frontRear) {
        this.frontRear = Math.max(-1.0f, Math.min(1.0f, frontRear));
        nSetPanning(getTarget(), leftRight, this.frontRear);
    }

    public float getFrontRear() {
        return frontRear;
    }

    private static native void nSetPanning(String target, float leftRight, float frontRear);
}
