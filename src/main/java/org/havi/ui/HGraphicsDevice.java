package org.havi.ui;

import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.graphics.devices.BDJDeviceManager;

/**
 * The graphics plane: one configuration per HAVi configuration id; the current one is the one
 * BDJDeviceManager holds.
 */
public class HGraphicsDevice {

    private final HGraphicsConfiguration[] configurations;

    HGraphicsDevice() {
        configurations = new HGraphicsConfiguration[BDJDeviceConfig.getCount()];
        for (int i = 0; i < configurations.length; i++) {
            configurations[i] = new HGraphicsConfiguration(BDJDeviceConfig.getDimension(i));
        }
    }

    public HGraphicsConfiguration[] getConfigurations() {
        return configurations.clone();
    }

    public HGraphicsConfiguration getCurrentConfiguration() {
        return configurations[BDJDeviceManager.getCurrentConfigurationId()];
    }

    /** Makes one of this device's configurations current and sizes the frame to it. */
    public boolean setGraphicsConfiguration(HGraphicsConfiguration hgc) {
        for (int i = 0; i < configurations.length; i++) {
            if (configurations[i] == hgc) {
                BDJDeviceManager.setUpInitialConfiguration(i);
                HSceneFrame.getInstance().setSize(hgc.getPixelResolution());
                return true;
            }
        }
        return false;
    }
}
