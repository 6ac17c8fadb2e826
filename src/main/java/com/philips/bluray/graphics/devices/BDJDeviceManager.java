package com.philips.bluray.graphics.devices;

/**
 * Keeps the HAVi configuration in use, as set from the BDJO at title selection; the default
 * HGraphicsDevice reports it as its current configuration.
 */
public final class BDJDeviceManager {

    private static int current = 0;

    private BDJDeviceManager() {
    }

    /**
     * Makes the given HAVi configuration id the current one.
     * @throws IllegalArgumentException for an unknown id
     */
    public static synchronized void setUpInitialConfiguration(int id) {
        BDJDeviceConfig.getDimension(id);
        current = id;
    }

    public static synchronized int getCurrentConfigurationId() {
        return current;
    }
}
