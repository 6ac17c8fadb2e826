/*
 * Ties a scene to the application id it was made for, which its string form shows together with
 * the bounds.
 */
package com.philips.bluray.ui;

import org.dvb.application.AppID;
import org.havi.ui.HScene;

/** The scene of one application. */
public class HSceneImpl extends HScene {

    private final AppID appId;

    public HSceneImpl(AppID appId) {
        this.appId = appId;
    }

    public String toString() {
        return "HSceneImpl[" + appId + "," + getBounds() + "]";
    }
}
