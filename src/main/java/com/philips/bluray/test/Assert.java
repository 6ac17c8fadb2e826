package com.philips.bluray.test;

import com.philips.bluray.logger.Log;

/**
 * Run-time checks. A failed check is reported in the log and the caller goes on.
 */
public final class Assert {

    private Assert() {
    }

    public static void check(boolean condition, String message) {
        Log.check("Assert", condition, message);
    }

    public static void preCondition(boolean condition, String message) {
        Log.check("Assert", condition, "precondition: " + message);
    }
}
