package com.philips.bluray.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.security.online.CertfiedNetworkManager;

import firmware.Firmware;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/**
 * A title whose BDJO gives file access to DATA runs an xlet that ships a TLS certificate in its
 * jar, signed but not up to a disc root; the disc is verified for AACS online only.
 */
public class TitleAccessTest {
    private static final String XLET = "package acc;\n"
            + "public class AccessXlet implements javax.tv.xlet.Xlet {\n"
            + "  static String read(String f) {\n"
            + "    try { new java.io.FileInputStream(f).close(); return \"read\"; }\n"
            + "    catch (SecurityException e) { return \"refused\"; }\n"
            + "    catch (java.io.IOException e) { return e.toString(); }\n"
            + "  }\n"
            + "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
            + "  public void startXlet() {\n"
            + "    String vfs = System.getProperty(\"bluray.vfs.root\");\n"
            + "    testdisc.RecordingXlet.events.add(\"acc.data \" + read(vfs + \"/DATA/menu.txt\"));\n"
            + "    testdisc.RecordingXlet.events.add(\"acc.other \" + read(vfs + \"/OTHER/menu.txt\"));\n"
            + "    java.security.cert.X509Certificate[] c = com.philips.bluray.security.ssl.TlsAppCertFactory\n"
            + "        .getTrustedCertificates(new org.dvb.application.AppID(1, 0x4001));\n"
            + "    testdisc.RecordingXlet.events.add(\"acc.tls \" + (c.length == 1 ? c[0].getSubjectX500Principal().getName() : c.length + \" certificates\"));\n"
            + "  }\n"
            + "  public void pauseXlet() {}\n"
            + "  public void destroyXlet(boolean u) {}\n"
            + "}\n";

    private static TestDisc disc;

    @BeforeClass
    public static void start() throws Exception {
        File work = Files.createTempDirectory("keys").toFile();
        File src = new File(work, "acc/AccessXlet.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), XLET.getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), src.getPath()));
        TestKeys keys = new TestKeys(work, "DiscRoot", "app.00000001");
        TestKeys server = new TestKeys(work, "ServerRoot", "server");
        ByteArrayOutputStream tls = new ByteArrayOutputStream();
        tls.write(new byte[5]);
        tls.write(server.root.getEncoded());
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("acc/AccessXlet.class", Files.readAllBytes(new File(work, "acc/AccessXlet.class").toPath()));
        entries.put("dvb.tls.1.4001.0", tls.toByteArray());

        TestDisc.App app = new TestDisc.App(0x4001, RecordingXlet.class);
        app.className = "acc.AccessXlet";
        disc = new TestDisc(4);
        TestKeys.jar(new File(disc.root, "BDMV/JAR/00000.jar"), entries, keys);
        byte[] bdjo = TestDisc.bdjoBytes(app); // ends in an empty file access list: give DATA instead
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(Arrays.copyOf(bdjo, bdjo.length - 2));
        d.writeShort(4);
        d.writeBytes("DATA");
        Files.write(new File(disc.root, "BDMV/BDJO/00001.bdjo").toPath(), b.toByteArray());
        for (String dir : new String[] {"DATA", "OTHER"}) {
            new File(disc.root, dir).mkdirs();
            Files.write(new File(disc.root, dir + "/menu.txt").toPath(), "menu".getBytes());
        }
        disc.start();
        Firmware.command("select 1 1");
    }

    @Test
    public void anUnsignedXletReadsTheDiscFilesItsBdjoListsAndNoOthers() throws Exception {
        boolean seen = RecordingXlet.await("acc.data read", 10000) && RecordingXlet.await("acc.other refused", 10000);
        assertTrue(RecordingXlet.events.toString(), seen);
    }

    @Test
    public void anXletGetsTheTlsCertificatesSignedInItsJar() throws Exception {
        boolean seen = RecordingXlet.await("acc.tls CN=ServerRoot", 10000);
        assertTrue(RecordingXlet.events.toString(), seen);
    }

    @Test
    public void onlyWhatTheDiscIsVerifiedForIsAllowedOnline() throws Exception {
        Firmware.command("aacs_online " + disc.id() + " 1");
        assertTrue(CertfiedNetworkManager.getInstance().isAacsOnlineAllowed());
        assertFalse(CertfiedNetworkManager.getInstance().isNetworkConnectionAllowed());
    }
}
