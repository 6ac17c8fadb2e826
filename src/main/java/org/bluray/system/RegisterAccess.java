package org.bluray.system;

/**
 * Read access to the player status registers kept by the firmware.
 */
public class RegisterAccess {

    private static final RegisterAccess instance = new RegisterAccess();

    protected RegisterAccess() {
    }

    public static RegisterAccess getInstance() {
        return instance;
    }

    /** The value of player status register n, read from the firmware. */
    public int getPSR(int n) {
        return nGetPSR(n);
    }

    private static native int nGetPSR(int n);
}
