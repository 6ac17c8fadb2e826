/*
 * Stand-in for the disc player's firmware: the disc in the drive, a folder (-Dbluray.vfs.root).
 * Its id is the 16-byte disc id of CERTIFICATE/id.bdmv ("BDID", "0200", 32 reserved bytes, the
 * 4-byte organisation id, the disc id), as 32 hex digits; a disc without that file gets the MD5
 * of its folder path. cache() unpacks the disc's jars where the stack loads them from:
 * ${bluray.jar.root}/<disc id>/<5-digit jar id>/, as they are: checking signatures is the stack's
 * job. Called by stubs/native/lifecycle.c; as the firmware is native code, no Java permission
 * check applies to it, whichever thread calls.
 */
package firmware;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Disc {

    private static boolean ejected;

    private Disc() {
    }

    private static File root() {
        return new File(System.getProperty("bluray.vfs.root", "."));
    }

    /** The id of the disc in the drive, or null when the drive is empty. */
    public static String id() throws Exception {
        return privileged(Disc::readId);
    }

    static <T> T privileged(PrivilegedExceptionAction<T> work) throws Exception {
        try {
            return AccessController.doPrivileged(work);
        } catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }

    private static synchronized String readId() throws Exception {
        if (ejected)
            return null;
        File f = new File(root(), "CERTIFICATE/id.bdmv");
        byte[] id;
        if (f.isFile()) {
            byte[] b = Files.readAllBytes(f.toPath());
            if (b.length < 60 || !new String(b, 0, 4, "US-ASCII").equals("BDID"))
                throw new IOException("not an id.bdmv file: " + f);
            id = java.util.Arrays.copyOfRange(b, 44, 60);
        } else {
            id = MessageDigest.getInstance("MD5").digest(root().getCanonicalPath().getBytes("UTF-8"));
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : id)
            sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static synchronized void eject() {
        ejected = true;
    }

    /** Puts a disc in the drive: the given folder, or the last one when folder is null. */
    public static synchronized void insert(String folder) {
        if (folder != null)
            System.setProperty("bluray.vfs.root", folder);
        ejected = false;
    }

    /** Where a disc file ("/BDMV/JAR/00001.jar") is unpacked. */
    private static File target(String path) throws Exception {
        String name = new File(path).getName();
        int dot = name.indexOf('.');
        return new File(new File(System.getProperty("bluray.jar.root"), id()), dot < 0 ? name : name.substring(0, dot));
    }

    /** Unpacks the listed jars of the disc; answers how many were unpacked. */
    public static int cache(String[] paths) throws Exception {
        return privileged(() -> unpack(paths));
    }

    private static int unpack(String[] paths) throws Exception {
        int n = 0;
        for (String path : paths) {
            File jar = new File(root(), path);
            if (!path.endsWith(".jar") || !jar.isFile())
                continue;
            File dir = target(path);
            if (dir.exists())
                Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            try (JarFile jf = new JarFile(jar, false)) {
                for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
                    JarEntry entry = e.nextElement();
                    File out = new File(dir, entry.getName());
                    if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                        throw new IOException("entry outside the jar folder: " + entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (InputStream in = jf.getInputStream(entry)) {
                        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            n++;
        }
        return n;
    }

    /** Whether a disc file was unpacked. */
    public static boolean isCached(String path) throws Exception {
        return privileged(() -> target(path).isDirectory());
    }
}
