/*
 * Builds the X.509 certificates a BD-J application may use for TLS from files named
 * dvb.tls.<oid>.<aid>.* in that application's mounted jar directory. getTrustedCertificates lists
 * the directory under privilege and keeps names with the application's prefix. Each kept name goes
 * to isCertTrusted, which resolves it through the application's BDJClassLoader. isUrlSigned then
 * maps that URL back to an entry of the application's jar and accepts it only if the manifest has
 * a digest for it and the entry carries signer certificates. Accepted files are parsed by
 * createCert; hasCertPaths only tests whether any candidate file exists.
 */
package com.philips.bluray.security.ssl;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;

/*
 * Creates X509 certificates for TLS from the per-application certificate
 * files in the BluRay file system. Only files that are signed in the
 * application's jar manifest are trusted.
 */
public class TlsAppCertFactory {
    /**
     * Fully qualified class name, used as the tag for every log call in this class.
     */
    private static final String ENTNAME = TlsAppCertFactory.class.getName();

    /**
     * Returns true only if the named jar entry exists and has at least one signer certificate.
     */
    private static boolean isEntrySigned(JarFile jarFile, String name) throws IOException {
        JarEntry entry = jarFile.getJarEntry(name);
        if (entry == null) {
            return false;
        }
        // JarEntry.getCertificates returns signer data only after the entry has been read to the
        // end, so the stream is drained first.
        InputStream in = jarFile.getInputStream(entry);
        try {
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) {
            }
        } finally {
            in.close();
        }
        Certificate[] certs = entry.getCertificates();
        return certs != null && certs.length > 0;
    }

    /**
     * Returns false for a null URL, a name that cannot be located after the mount point, a missing
     * manifest or section, or any IOException while opening or reading the jar.
     */
    private static final boolean isUrlSigned(URL url) {
        if (url == null) {
            Log.warning(ENTNAME, "Resource URL is null");
            return false;
        }
        boolean isOk = false;
        // A leading separator is skipped, so the mount point is the next
        // MOUNT_POINT_JAR_FILE_ID_LENGTH characters of the base dir, whether or not it starts with
        // '/'.
        String appBaseDir = AppInfo.getBaseDir();
        int startIdx = (appBaseDir.startsWith("/")
                || appBaseDir.startsWith(File.separator) ? 1 : 0);
        String mountPoint = appBaseDir.substring(startIdx, startIdx
                + JarInfo.MOUNT_POINT_JAR_FILE_ID_LENGTH);
        // The jar checked is the one PathFactory maps to this mount point, opened with
        // verification enabled so signatures are checked as entries are read.
        String appJarPath = PathFactory.getPathVfs(mountPoint, 1);
        JarFile jarFile = null;

        try {
            jarFile = new JarFile(appJarPath, true);
            if (jarFile != null) {
                String path = url.toString();
                /*
                 * prefix length = protocol + mount point prefix +
                 * 32-character jar directory name + two separators
                 */

                int urlPrefixLength = url.getProtocol().length()
                        + JarInfo.MOUNT_POINT_PREFIX_URL.length() + 32
                        + (2 * File.separator
                        .length());

                // The search starts after the fixed URL prefix, so a match on the mount point
                // inside the prefix itself is skipped.
                int startFile = path.indexOf(mountPoint, urlPrefixLength);

                String tlsCertName = null;
                /* Sanity check. */

                if (startFile >= urlPrefixLength
                        && (startFile + mountPoint.length() + 1) <= path.length()) {
                    // The entry name is everything after the mount point and one separator; for a
                    // URL ending in "<mountPoint>/dvb.tls.1a.4000.0" this gives
                    // "dvb.tls.1a.4000.0", the same name the manifest section uses.
                    tlsCertName = path.substring(startFile
                            + mountPoint.length() + 1);
                }
                Manifest manifest = jarFile.getManifest();
                if (tlsCertName != null && manifest != null) {
                    Map attributes = manifest.getAttributes(tlsCertName);
                    // A per-entry SHA1-Digest shows the manifest lists the file, and isEntrySigned
                    // confirms a signer covers it; both must hold.
                    isOk = (attributes != null && attributes.containsKey(new Attributes.Name(
                            "SHA1-Digest"))
                            && isEntrySigned(jarFile, tlsCertName));
                    Log.info(ENTNAME, "TLS Cert URL = " + url
                            + ", trusted =" + isOk);
                } else {
                    Log.warning(ENTNAME, "CertFile not trusted, Manifest = "
                            + manifest + ", tlsCertName =" + tlsCertName);
                }

            } else {
                Log.warning(ENTNAME, "JarFile could not be created for path = :" + appJarPath);
            }
        }
        catch (IOException e) {
            Log.warning(ENTNAME, "isUrlSignedOk exc:" + e);
        }
        finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                }
                catch (IOException e) {
                }
            }
        }
        return isOk;
    }

    /**
     * Looks the application up in the AppsDatabase and asks its own class loader for the file, so
     * only a resource visible through a BDJClassLoader can be trusted; a null id yields false.
     */
    private static boolean isCertTrusted(AppID id, String certName) {
        boolean certTrusted = false;
        try {
            if (id != null) {
                Application app = (Application) AppsDatabase.getAppsDatabase().getAppProxy(id);
                ClassLoader loader = app.getClassLoader();
                // check if its BDJClassLoader
                if (loader instanceof BDJClassLoader) {
                    URL resURL = loader.getResource(certName);
                    certTrusted = isUrlSigned(resURL);
                } else {
                    Log.warning(ENTNAME, "No BD-J classloader for: " + id);
                }
            }
        } catch (SecurityException se) {
            Log.warning(ENTNAME, "Cert not trusted: " + certName);
            Log.warning(ENTNAME, "Because of: " + se);
        }
        if (!certTrusted) {
            Log.warning(ENTNAME, "Untrusted cert file:" + certName);
        }
        return certTrusted;
    }

    /**
     * Unlike getTrustedCertificates, this prefix has no trailing dot; with OID 0x1a and AID 0x4000
     * it is "dvb.tls.1a.4000".
     */
    public static boolean hasCertPaths(AppID id) {
        String certFilePrefix = "dvb.tls.".concat(Integer
                .toHexString(id.getOID()).toLowerCase()).concat(".").concat(
                Integer.toHexString(id.getAID()).toLowerCase());
        // The names with suffix ".0", ".1" or none are tried directly before the directory is
        // listed.
        String[] suffixes = {".0", ".1", ""};
        // The calling application's mounted jar directory, as getTrustedCertificates reads it.
        File baseDir = new File(JarInfo.resolveBaseDir(AppInfo.getBaseDir()));
        for (int i = 0; i < suffixes.length; i++) {
            File certFile = new File(baseDir, certFilePrefix + suffixes[i]);
            if (certFile.exists()) {
                return true;
            }
        }
        String[] entries = baseDir.list();
        if (entries == null || entries.length <= 0) {
            Log.warning(ENTNAME, "base dir has no entries. Entries=" + entries
                    + ", for dir=" + baseDir.getAbsolutePath());
        }
        for (int i = 0; (entries != null) && (i < entries.length); i++) {
            Log.info(ENTNAME, "TLS cert file" + entries[i]);
            // The fallback accepts any other suffix, such as "dvb.tls.1a.4000.2", once a dot
            // follows the prefix.
            if (entries[i].startsWith(certFilePrefix + ".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listing runs inside doPrivileged, and a null result becomes an empty array so callers can
     * loop without a null check.
     */
    private static final String[] privilegedDirList(final File baseDir) {
        return (String[]) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                String[] dirList = baseDir.list();
                if (dirList == null) {
                    dirList = new String[0];
                }
                return dirList;
            }
        });
    }

    /**
     * Reads and parses the file inside doPrivileged; the result is whatever createCert returns,
     * including null on failure.
     */
    private static final X509Certificate privilegedCreateCert(final String certPath) {

        return ((X509Certificate) AccessController
                .doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return TlsAppCertFactory.createCert(certPath);
                    }
                }));
    }

    public static X509Certificate[] getTrustedCertificates(AppID id) {
        String certFilePrefix = "dvb.tls.".concat(Integer
                .toHexString(id.getOID()).toLowerCase()).concat(".").concat(
                Integer.toHexString(id.getAID()).toLowerCase()).concat(".");
        Vector certChain = new Vector();
        // The calling application's mounted jar directory, not the JVM's working directory.
        File baseDir = new File(JarInfo.resolveBaseDir(AppInfo.getBaseDir()));
        // Certificates are returned in directory listing order, which File.list does not define.
        String[] entries = privilegedDirList(baseDir);
        for (int i = 0; i < entries.length; i++) {
            // The trust check runs before parsing, so a file is only opened for parsing after its
            // jar entry has passed the signature check.
            if (entries[i].startsWith(certFilePrefix) && isCertTrusted(id, entries[i])) {
                certChain.add(privilegedCreateCert(new File(baseDir, entries[i]).getPath()));
                Log.info(ENTNAME, "TLS cert path found: " + entries[i]);
            }
        }
        X509Certificate[] retval = new X509Certificate[certChain.size()];
        certChain.copyInto(retval);
        return retval;
    }

    /**
     * Returns the parsed certificate, or null after logging when the file cannot be opened, read
     * or parsed.
     */
    public static X509Certificate createCert(String certPath) {
        X509Certificate retval = null;
        InputStream inStream = null;
        Exception createException = null;
        try {
            inStream = new FileInputStream(certPath);
            // The five leading bytes are consumed and their values ignored, so the factory starts
            // parsing at the sixth byte.
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            /* Skip the first 5 bytes */
            inStream.read();
            inStream.read();
            inStream.read();
            inStream.read();
            inStream.read();
            retval = (X509Certificate) fact.generateCertificate(inStream);
        } catch (FileNotFoundException e) {
            createException = e;
        } catch (CertificateException e) {
            createException = e;
        } catch (IOException e) {
            createException = e;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                    // Clearing the reference after a successful close lets the check below tell
                    // whether closing failed.
                    inStream = null;
                } catch (IOException ioe) {
                }
            }
        }
        if (createException != null || inStream != null) {
            Log.warning(ENTNAME, "createAppCert error for path"
                    + certPath);
            Log.warning(ENTNAME, " exception = " + createException
                    + "message = " + createException.getMessage());
            Log.warning(ENTNAME, " inStream = " + inStream);
        }
        return retval;
    }
}
