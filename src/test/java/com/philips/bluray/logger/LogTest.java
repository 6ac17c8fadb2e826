/*
 * Checks that Log.info and a failed Assert.check each reach the firmware's print as "log <level>
 * <tag>: <text>" lines, with level 60 for info and 90 for the failed check.
 */
package com.philips.bluray.logger;

import static org.junit.Assert.assertTrue;

import com.philips.bluray.test.Assert;
import firmware.Firmware;
import org.junit.Test;

public class LogTest {

    @Test
    public void logLinesAndFailedChecksReachTheFirmwaresPrint() throws Exception {
        Firmware.printed();
        Log.info("LogTest", "hello firmware");
        Assert.check(false, "a failed check");
        assertTrue(Firmware.await("log 60 LogTest: hello firmware", 2000));
        assertTrue(Firmware.await("log 90 Assert: a failed check", 2000));
    }
}
