package com.philips.bluray.security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/** Keys, certificates (made with keytool), signed jars and credentials for the security tests. */
public class TestKeys {
    public final PrivateKey key;
    public final X509Certificate leaf, root;

    /** A root CA "CN=rootCn" and a leaf "CN=leafCn" it signed, in dir. */
    public TestKeys(File dir, String rootCn, String leafCn) throws Exception {
        File ks = new File(dir, rootCn + ".p12"), csr = new File(dir, leafCn + ".csr"), cer = new File(dir, leafCn + ".cer");
        keytool(ks, "-genkeypair", "-alias", "r", "-dname", "CN=" + rootCn, "-keyalg", "RSA", "-ext", "bc:c");
        keytool(ks, "-genkeypair", "-alias", "l", "-dname", "CN=" + leafCn, "-keyalg", "RSA");
        keytool(ks, "-certreq", "-alias", "l", "-file", csr.getPath());
        keytool(ks, "-gencert", "-alias", "r", "-infile", csr.getPath(), "-outfile", cer.getPath());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        key = (PrivateKey) store.getKey("l", "secret".toCharArray());
        root = (X509Certificate) store.getCertificate("r");
        try (FileInputStream in = new FileInputStream(cer)) {
            leaf = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static void keytool(File ks, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-keypass", "secret", "-validity", "3650"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool " + args[0] + ": " + out);
    }

    public static byte[] sha1(byte[] b) throws Exception {
        return MessageDigest.getInstance("SHA1").digest(b);
    }

    /** Writes a jar of the entries, signed by keys (whose block also carries the extra certificates) unless null. */
    public static void jar(File out, Map<String, byte[]> entries, TestKeys keys, X509Certificate... extra) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jo = new JarOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                jo.putNextEntry(new JarEntry(e.getKey()));
                jo.write(e.getValue());
            }
        }
        out.getParentFile().mkdirs();
        if (keys == null) {
            Files.write(out.toPath(), bytes.toByteArray());
            return;
        }
        File tmp = File.createTempFile("unsigned", ".jar");
        Files.write(tmp.toPath(), bytes.toByteArray());
        List<X509Certificate> path = new ArrayList<>(Arrays.asList(keys.leaf, keys.root));
        path.addAll(Arrays.asList(extra));
        JarSigner signer = new JarSigner.Builder(keys.key,
                CertificateFactory.getInstance("X.509").generateCertPath(path)).signerName("APP")
                .digestAlgorithm("SHA1").build(); // SHA1-Digest entries, as disc jars carry
        try (ZipFile zf = new ZipFile(tmp); OutputStream os = new FileOutputStream(out)) {
            signer.sign(zf, os);
        }
        tmp.delete();
    }

    /**
     * A persistentfilecredential element granting the grantee (oid, aid) read/write access to file,
     * signed by this grantor (organisation grantorId) for a disc whose root certificate is discRoot.
     */
    public String credential(int oid, int aid, X509Certificate discRoot, int grantorId, String date, String file)
            throws Exception {
        return credential(oid, aid, discRoot, grantorId, date, file, true);
    }

    /** The same, granting read access, and write access only when write is set. */
    public String credential(int oid, int aid, X509Certificate discRoot, int grantorId, String date, String file,
            boolean write) throws Exception {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0);
        d.write(new byte[] { (byte) (oid >> 24), (byte) (oid >> 16), (byte) (oid >> 8), (byte) oid, (byte) (aid >> 8), (byte) aid });
        d.write(sha1(discRoot.getEncoded()));
        d.write(new byte[] { (byte) (grantorId >> 24), (byte) (grantorId >> 16), (byte) (grantorId >> 8), (byte) grantorId });
        d.write(sha1(root.getEncoded()));
        d.write(date.getBytes());
        d.write(("true" + write).getBytes());
        d.write(new byte[] { 0, (byte) file.length() });
        d.write(file.getBytes());
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(d.toByteArray());
        byte[] issuer = leaf.getIssuerX500Principal().getEncoded();
        byte[] serial = der(2, leaf.getSerialNumber().toByteArray());
        byte[] id = der(0x30, concat(issuer, serial));
        Base64.Encoder b64 = Base64.getEncoder();
        return "<persistentfilecredential><grantoridentifier id=\"0x" + Integer.toHexString(grantorId)
                + "\"/><expirationdate date=\"" + date + "\"/><filename read=\"true\" write=\"" + write + "\">" + file
                + "</filename><signature>" + b64.encodeToString(s.sign()) + "</signature><certchainfileid>"
                + b64.encodeToString(id) + "</certchainfileid></persistentfilecredential>";
    }

    private static byte[] der(int tag, byte[] content) {
        return concat(new byte[] { (byte) tag, (byte) 0x81, (byte) content.length }, content);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
