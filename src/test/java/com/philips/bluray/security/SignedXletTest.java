package com.philips.bluray.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.security.online.OnlineCrlManagerTest;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import firmware.Firmware;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/**
 * Three xlets of one title ask for a restricted user preference and a read-only persistent file
 * credential in their permission request files: the one signed up to the disc root reads both and
 * cannot write the file, the unsigned one and the one signed under another root are refused all.
 * All three get the stack's answers on the disc's online revocation list and verified actions.
 */
public class SignedXletTest {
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
            + "    com.philips.bluray.security.online.CertfiedNetworkManager net = com.philips.bluray.security.online.CertfiedNetworkManager.getInstance();\n"
            + "    com.philips.bluray.security.online.OnlineCrlManager crl = com.philips.bluray.security.online.OnlineCrlManager.getInstance();\n"
            + "    testdisc.RecordingXlet.events.add(key + \" \" + v + \", read \" + file(false) + \", write \" + file(true)\n"
            + "        + \", online \" + net.isAacsOnlineAllowed() + \" \" + net.isNetworkConnectionAllowed()\n"
            + "        + \", crl \" + crl.isCertValid(0x10) + \" \" + crl.isCertValid(0x21));\n"
            + "  }\n"
            + "  static String file(boolean write) {\n"
            + "    String f = System.getProperty(\"dvb.persistent.root\") + \"/2/7001/data\";\n"
            + "    try { (write ? (java.io.Closeable) new java.io.FileOutputStream(f, true) : new java.io.FileInputStream(f)).close(); return \"done\"; }\n"
            + "    catch (SecurityException e) { return \"refused\"; }\n"
            + "    catch (java.io.IOException e) { return e.toString(); }\n"
            + "  }\n"
            + "  public void pauseXlet() {}\n"
            + "  public void destroyXlet(boolean u) {}\n"
            + "}\n";

    private static TestDisc.App app(int aid, String jar) {
        TestDisc.App a = new TestDisc.App(aid, RecordingXlet.class);
        a.className = "prf.PrefXlet";
        a.base = jar;
        return a;
    }

    /** A jar whose permission request file asks for the preferences and a read-only credential of organisation 2. */
    private static void jar(TestDisc disc, String id, int aid, byte[] xlet, TestKeys keys, X509Certificate discRoot,
            TestKeys grantor) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("prf/PrefXlet.class", xlet);
        entries.put("prf/bluray.PrefXlet.perm", ("<?xml version=\"1.0\"?>\n<permissionrequestfile orgid=\"0x00000001\" appid=\"0x"
                + Integer.toHexString(aid) + "\"><userpreferences read=\"true\" write=\"false\"/>"
                + grantor.credential(1, aid, discRoot, 2, "31/12/2099", "2/7001/data", false)
                + "</permissionrequestfile>").getBytes());
        TestKeys.jar(new File(disc.root, "BDMV/JAR/" + id + ".jar"), entries, keys, grantor.leaf, grantor.root);
    }

    @Test
    public void onlyTheXletSignedUpToTheDiscRootGetsWhatItRequests() throws Exception {
        File work = Files.createTempDirectory("keys").toFile();
        File src = new File(work, "prf/PrefXlet.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), XLET.getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), src.getPath()));
        byte[] xlet = Files.readAllBytes(new File(work, "prf/PrefXlet.class").toPath());
        TestKeys disc = new TestKeys(work, "DiscRoot", "app.00000001");
        TestKeys other = new TestKeys(work, "OtherRoot", "app.00000001");
        TestKeys grantor = new TestKeys(work, "GrantorRoot", "grantor.00000002");
        File ada = new File(work, "ada");
        new File(ada, "2/7001").mkdirs();
        Files.write(new File(ada, "2/7001/data").toPath(), "data".getBytes());
        System.setProperty("dvb.persistent.root", ada.getPath());

        TestDisc d = new TestDisc(3).bdjo(1, app(0x4001, "00000"), app(0x4002, "00001"), app(0x4003, "00002"));
        jar(d, "00000", 0x4001, xlet, disc, disc.root, grantor);
        jar(d, "00001", 0x4002, xlet, null, disc.root, grantor);
        jar(d, "00002", 0x4003, xlet, other, disc.root, grantor);
        Files.write(new File(d.root, "CERTIFICATE/app.discroot.crt").toPath(), disc.root.getEncoded());
        new File(d.root, "AACS").mkdirs();
        KeyPair crlKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Files.write(new File(work, "crl.key").toPath(), crlKey.getPublic().getEncoded());
        Files.write(new File(d.root, "AACS/ONLINE.CRL").toPath(), OnlineCrlManagerTest.crl(crlKey.getPrivate()));
        Firmware.command("aacs_crl_key " + new File(work, "crl.key"));
        Firmware.command("aacs_online " + d.id() + " 1");
        Files.write(new File(d.root, "AACS/bdj_root.sha1").toPath(),
                RootDigestMapper.encodeRootDigestAsString(TestKeys.sha1(disc.root.getEncoded())).getBytes());
        d.start();
        Firmware.command("select 1 1");

        try {
            for (String e : new String[] {"PrefXlet.4001 eng, read done, write refused",
                    "PrefXlet.4002 refused, read refused, write refused", "PrefXlet.4003 refused, read refused, write refused"}) {
                boolean seen = RecordingXlet.await(e + ", online true false, crl false true", 10000);
                assertTrue(e + " in " + RecordingXlet.events, seen);
            }
        } finally {
            new File("online.crl").delete();
        }
    }
}
