package com.philips.bluray.security.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.TestKeys;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.io.FilePermission;
import java.nio.file.Files;
import java.security.Permissions;
import java.util.Collections;

import org.dvb.application.AppID;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Persistent file credentials in a permission request file, granted by organisation 2 to 1/4001. */
public class CredentialTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static TestKeys disc, grantor;
    static File jar, ada;

    @BeforeClass
    public static void signedJar() throws Exception {
        firmware.Firmware.printed();
        File root = tmp.newFolder("disc");
        ada = tmp.newFolder("ada");
        System.setProperty("bluray.vfs.root", root.getPath());
        System.setProperty("dvb.persistent.root", ada.getPath());
        disc = new TestKeys(tmp.getRoot(), "DiscRoot", "app.00000001");
        grantor = new TestKeys(tmp.getRoot(), "GrantorRoot", "grantor.00000002");
        new File(root, "CERTIFICATE").mkdirs();
        new File(root, "AACS").mkdirs();
        Files.write(new File(root, "CERTIFICATE/app.discroot.crt").toPath(), disc.root.getEncoded());
        Files.write(new File(root, "AACS/bdj_root.sha1").toPath(),
                RootDigestMapper.encodeRootDigestAsString(TestKeys.sha1(disc.root.getEncoded())).getBytes());
        jar = new File(root, "BDMV/JAR/00000.jar");
        TestKeys.jar(jar, Collections.singletonMap("x/Xlet.class", new byte[] { 1 }), disc, grantor.leaf, grantor.root);
    }

    private static Permissions grant(String credential) throws Exception {
        Permissions p = new Permissions();
        PermissionRequestFile.addPermissions("<?xml version=\"1.0\"?><permissionrequestfile orgid=\"0x00000001\" appid=\"0x4001\">"
                + credential + "</permissionrequestfile>", new AppID(1, 0x4001),
                new BDJCodeSource(jar.toURI().toURL(), jar.getPath(), "x/Xlet"), p);
        return p;
    }

    private static FilePermission data(String actions) {
        return new FilePermission(ada.getPath() + "/2/7001/data", actions);
    }

    @Test
    public void validCredentialGrantsTheFiles() throws Exception {
        Permissions p = grant(grantor.credential(1, 0x4001, disc.root, 2, "31/12/2099", "2/7001/data"));
        assertTrue(p.implies(data("read,write")));
        String digest = RootDigestMapper.encodeRootDigestAsString(TestKeys.sha1(grantor.root.getEncoded()));
        assertTrue(new File(ada, digest + "/2/7001").isDirectory());
        assertFalse(p.implies(new FilePermission(ada.getPath() + "/2/7001/other", "read")));
    }

    @Test
    public void expiredOrBadlySignedCredentialsGrantNothing() throws Exception {
        assertFalse(grant(grantor.credential(1, 0x4001, disc.root, 2, "01/01/2001", "2/7001/data")).implies(data("read")));
        // signed for another file than it names
        assertFalse(grant(grantor.credential(1, 0x4001, disc.root, 2, "31/12/2099", "2/7001/dat")
                .replace(">2/7001/dat<", ">2/7001/data<")).implies(data("read")));
        // signed for another grantee
        assertFalse(grant(grantor.credential(1, 0x4002, disc.root, 2, "31/12/2099", "2/7001/data")).implies(data("read")));
        // signed by organisation 1, claiming organisation 2's files
        assertFalse(grant(disc.credential(1, 0x4001, disc.root, 2, "31/12/2099", "2/7001/data")).implies(data("read")));
    }
}
