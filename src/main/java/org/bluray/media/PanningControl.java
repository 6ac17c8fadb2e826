package org.bluray.media;

import javax.media.Control;

/**
 * Positions a sound: -1 is full left (or front), 1 full right (or rear).
 */
public interface PanningControl extends Control {

    void setLeftRight(float leftRight);

    float getLeftRight();

    void setFrontRear(float frontRear);

    float getFrontRear();
}
