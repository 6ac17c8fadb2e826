/*
 * Listens for application state changes and, through the HSceneFactory, disposes the held HScene
 * when the application reaches DESTROYED.
 */
package com.philips.bluray.graphics;

import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/** Disposes an application's scene once the application is destroyed. */
public class HSceneCleanup implements AppStateChangeEventListener {

    private final HScene scene;

    public HSceneCleanup(HScene scene) {
        this.scene = scene;
    }

    public void stateChange(AppStateChangeEvent evt) {
        // A failed move to DESTROYED keeps the scene, and every other target state is ignored.
        if (evt.getToState() == AppProxy.DESTROYED && !evt.hasFailed()) {
            HSceneFactory.getInstance().dispose(scene);
        }
    }
}
