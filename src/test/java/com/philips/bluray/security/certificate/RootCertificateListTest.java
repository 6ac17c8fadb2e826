package com.philips.bluray.security.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.philips.bluray.security.TestKeys;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RootCertificateListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void discRootNeedsTheDigestTheDiscRecords() throws Exception {
        firmware.Firmware.printed();
        File disc = tmp.newFolder("disc");
        System.setProperty("bluray.vfs.root", disc.getPath());
        TestKeys keys = new TestKeys(tmp.getRoot(), "DiscRoot", "app.00000001");
        File crt = new File(disc, "CERTIFICATE/app.discroot.crt"), record = new File(disc, "AACS/bdj_root.sha1");
        crt.getParentFile().mkdirs();
        record.getParentFile().mkdirs();
        Files.write(crt.toPath(), keys.root.getEncoded());
        RootCertificateList list = new RootCertificateList();

        assertRefused(list); // nothing recorded
        Files.write(record.toPath(), RootDigestMapper.encodeRootDigestAsString(TestKeys.sha1(keys.leaf.getEncoded())).getBytes());
        assertRefused(list);
        assertRefused(list); // and again: a failed check is not kept as passed

        Files.write(record.toPath(), RootDigestMapper.encodeRootDigestAsString(TestKeys.sha1(keys.root.getEncoded())).getBytes());
        assertArrayEquals(new X509Certificate[] { keys.root }, list.getCertificates("disc1"));

        list.updateDisc(null); // a disc whose id cannot be read: the last disc's roots go
        assertFalse(list.contains("disc1"));
    }

    private static void assertRefused(RootCertificateList list) {
        try {
            list.getCertificates("disc1");
            fail("disc root accepted");
        } catch (RCLException expected) {
        }
    }
}
