package com.philips.bluray.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    @Test
    public void entityFilterAnswersBeforeAndAfterTheFirstEntity() {
        Firmware.printed();
        assertFalse(Log.removeEntityFromFilter("LogTest"));
        assertEquals("", Log.dumpEntityList());
        assertTrue(Log.addEntityToFilter("LogTest", 60));
        assertEquals("LogTest, ", Log.dumpEntityList());
        assertTrue(Log.removeEntityFromFilter("LogTest"));
        assertEquals("", Log.dumpEntityList());
    }
}
