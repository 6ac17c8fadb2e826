package com.philips.bluray.io.dsmcc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import firmware.Firmware;

import org.dvb.application.AppID;
import org.dvb.dsmcc.DSMCCObject;
import org.junit.Test;

public class DSMCCObjectRegistryTest {

    @Test
    public void objectsAreFoundWhileOtherApplicationsRegisterTheirs() throws Exception {
        Firmware.printed(); // loads the stand-in library the registry initialises with
        DSMCCObjectRegistry registry = DSMCCObjectRegistry.getInstance();
        DSMCCObject found = new DSMCCObject("/disc/found");
        registry.register(found, new AppID(1, 0));
        Throwable[] failure = new Throwable[1];
        Thread registrar = new Thread(() -> {
            for (int i = 1; i < 3000 && failure[0] == null; i++)
                registry.register(new DSMCCObject("/disc/other"), new AppID(2, i));
        });
        registrar.start();
        try {
            while (registrar.isAlive())
                assertSame(found, DSMCCObjectRegistry.find("/disc/found"));
        } catch (Throwable t) {
            failure[0] = t;
        }
        registrar.join();
        assertNull(failure[0]);
    }
}
