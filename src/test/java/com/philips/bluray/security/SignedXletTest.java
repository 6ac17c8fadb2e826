/*
 * Compiles a small xlet at run time and packs it into three jars of one title: one signed under
 * the disc root, one unsigned and one signed under another root, each with a permission request
 * file asking to read user preferences. The disc root certificate and its digest are written where
 * the disc looks for them before the title starts. Each xlet reads the audio language preference,
 * or "refused" on a SecurityException, into a system property keyed by its app id, which the test
 * polls.
 */
package com.philips.bluray.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.security.rootdigest.RootDigestMapper;

import firmware.Firmware;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/**
 * Three xlets of one title ask for a restricted user preference in their permission request
 * files: the one signed up to the disc root reads it, the unsigned one and the one signed under
 * another root are refused.
 */
public class SignedXletTest {
    /**
     * The key ends in the app id from the xlet context, so three copies of one class write
     * separate properties; String.valueOf makes a null preference still set the property.
     */
    private static final String XLET = "package prf;\n"
            + "public class PrefXlet implements javax.tv.xlet.Xlet {\n"
            + "  javax.tv.xlet.XletContext ctx;\n"
            + "  public void initXlet(javax.tv.xlet.XletContext c) { ctx = c; }\n"
            + "  public void startXlet() {\n"
            + "    String key = \"PrefXlet.\" + ctx.getXletProperty(\"dvb.app.id\"), v;\n"
            + "    try {\n"
            + "      org.dvb.user.GeneralPreference p = new org.dvb.user.GeneralPreference(\"User Language Audio\");\n"
            + "      org.dvb.user.UserPreferenceManager.getInstance().read(p);\n"
            + "      v = p.getMostFavourite();\n"
            + "    } catch (SecurityException e) { v = \"refused\"; }\n"
            + "    System.setProperty(key, String.valueOf(v));\n"
            + "  }\n"
            + "  public void pauseXlet() {}\n"
            + "  public void destroyXlet(boolean u) {}\n"
            + "}\n";

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, and returns null if the xlet never set the
     * property.
     */
    private static String await(String property) throws InterruptedException {
        for (int i = 0; i < 500 && System.getProperty(property) == null; i++)
            Thread.sleep(20);
        return System.getProperty(property);
    }

    /**
     * The app is declared with RecordingXlet, then pointed at prf.PrefXlet in the given jar, so
     * the BDJO launches the compiled class.
     */
    private static TestDisc.App app(int aid, String jar) {
        TestDisc.App a = new TestDisc.App(aid, RecordingXlet.class);
        a.className = "prf.PrefXlet";
        a.base = jar;
        return a;
    }

    /**
     * The request file sits next to the class as bluray.PrefXlet.perm and carries the app id in
     * hex, e.g. 0x4002 gives appid="0x4002"; null keys leave the jar unsigned.
     */
    private static void jar(TestDisc disc, String id, int aid, byte[] xlet, TestKeys keys) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("prf/PrefXlet.class", xlet);
        entries.put("prf/bluray.PrefXlet.perm", ("<?xml version=\"1.0\"?>\n<permissionrequestfile orgid=\"0x00000001\" appid=\"0x"
                + Integer.toHexString(aid) + "\"><userpreferences read=\"true\" write=\"false\"/></permissionrequestfile>").getBytes());
        TestKeys.jar(new File(disc.root, "BDMV/JAR/" + id + ".jar"), entries, keys);
    }

    @Test
    public void onlyTheXletSignedUpToTheDiscRootGetsWhatItRequests() throws Exception {
        File work = Files.createTempDirectory("keys").toFile();
        File src = new File(work, "prf/PrefXlet.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), XLET.getBytes());
        // Compiled against the run's class path so the javax.tv and org.dvb types resolve; 0 is
        // success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), src.getPath()));
        byte[] xlet = Files.readAllBytes(new File(work, "prf/PrefXlet.class").toPath());
        // Two CAs with the same leaf name, so only the chain's root differs between jars 00000 and
        // 00002.
        TestKeys disc = new TestKeys(work, "DiscRoot", "app.00000001");
        TestKeys other = new TestKeys(work, "OtherRoot", "app.00000001");

        TestDisc d = new TestDisc(3).bdjo(1, app(0x4001, "00000"), app(0x4002, "00001"), app(0x4003, "00002"));
        jar(d, "00000", 0x4001, xlet, disc);
        jar(d, "00001", 0x4002, xlet, null);
        jar(d, "00002", 0x4003, xlet, other);
        // The DiscRoot CA becomes the disc root: its certificate in CERTIFICATE and its SHA-1,
        // encoded by RootDigestMapper, in AACS/bdj_root.sha1.
        Files.write(new File(d.root, "CERTIFICATE/app.discroot.crt").toPath(), disc.root.getEncoded());
        new File(d.root, "AACS").mkdirs();
        Files.write(new File(d.root, "AACS/bdj_root.sha1").toPath(),
                RootDigestMapper.encodeRootDigestAsString(TestKeys.sha1(disc.root.getEncoded())).getBytes());
        d.start();
        Firmware.command("select 1 1");

        // Only app 4001, signed under the disc root, reads the preference, here eng.
        assertEquals("eng", await("PrefXlet.4001"));
        assertEquals("refused", await("PrefXlet.4002"));
        assertEquals("refused", await("PrefXlet.4003"));
    }
}
