package com.philips.bluray.security.certificate;

import static org.junit.Assert.assertNull;

import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.TestKeys;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificateChainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noRootBeforeACertificateIsFound() throws Exception {
        firmware.Firmware.printed();
        TestKeys keys = new TestKeys(tmp.getRoot(), "DiscRoot", "app.00000001");
        File jar = new File(tmp.getRoot(), "00000.jar");
        TestKeys.jar(jar, Collections.singletonMap("x/Xlet.class", new byte[] { 1 }), keys);

        assertNull(new CertificateChain(new BDJCodeSource(jar.toURI().toURL(), jar.getPath(), "x/Xlet")).getRootCertificate());
    }
}
