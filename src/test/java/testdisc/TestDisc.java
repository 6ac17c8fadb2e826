package testdisc;

import com.philips.bluray.application.lifecycle.BDJManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

/**
 * A disc made by a test in a temporary folder: BDJO files describing applications, jars of xlet
 * classes from the test class path, CERTIFICATE/id.bdmv; start() sets the stack's properties and
 * runs BDJManager.main. Lifecycle commands then go through firmware.Firmware.command, e.g.
 * "select 1 1".
 */
public final class TestDisc {

    /** One application of a BDJO. */
    public static final class App {
        public int orgId = 1, appId, controlCode = 1, binding = 3, visibility = 3, priority = 1, profile = 1;
        public String name = "app", lang = "eng", icon = "", base = "00000", classPathExtension = "", className;
        public String[] params = {}, moreNames = {}; // moreNames: further language, name pairs

        /** An AUTOSTART, title-bound application with base jar 00000. */
        public App(int appId, Class<?> xlet) {
            this.appId = appId;
            this.className = xlet.getName();
        }
    }

    public final File root;

    /** A new disc in a temporary folder, with its 16-byte disc id (the given byte repeated). */
    public TestDisc(int idByte) throws IOException {
        this(Files.createTempDirectory("disc").toFile(), idByte);
    }

    public TestDisc(File root, int idByte) throws IOException {
        this.root = root;
        new File(root, "BDMV/BDJO").mkdirs();
        new File(root, "BDMV/JAR").mkdirs();
        new File(root, "CERTIFICATE").mkdirs();
        byte[] id = new byte[60];
        System.arraycopy("BDID0200".getBytes(StandardCharsets.US_ASCII), 0, id, 0, 8);
        Arrays.fill(id, 44, 60, (byte) idByte);
        Files.write(new File(root, "CERTIFICATE/id.bdmv").toPath(), id);
    }

    /**
     * Writes the README's example disc into the folder args[0]: title 1 (BDJO 1) runs app 1 (disc-
     * and title-unbound) and app 2 (title-bound), title 2 (BDJO 2) runs app 1 and app 3 (disc-bound).
     */
    public static void main(String[] args) throws IOException {
        App unbound = new App(1, RecordingXlet.class);
        unbound.binding = 0;
        App discBound = new App(3, RecordingXlet.class);
        discBound.binding = 1;
        new TestDisc(new File(args[0]), 0x5A).bdjo(1, unbound, new App(2, RecordingXlet.class))
                .bdjo(2, unbound, discBound).jar(0, RecordingXlet.class);
    }

    /** The disc id the stand-in derives from this disc: the 16 id bytes as 32 hex digits. */
    public String id() throws IOException {
        byte[] b = Files.readAllBytes(new File(root, "CERTIFICATE/id.bdmv").toPath());
        StringBuilder sb = new StringBuilder();
        for (int i = 44; i < 60; i++)
            sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }

    /** Writes BDMV/BDJO/<id>.bdjo for the applications, caching each base jar. */
    public TestDisc bdjo(int id, App... apps) throws IOException {
        return bdjo(id, new String[0], apps);
    }

    /** The same, allowing only the listed playlists (5 digits each); none listed allows all. */
    public TestDisc bdjo(int id, String[] playLists, App... apps) throws IOException {
        Files.write(new File(root, String.format("BDMV/BDJO/%05d.bdjo", id)).toPath(), bdjoBytes(playLists, apps));
        return this;
    }

    /** Writes BDMV/JAR/<id>.jar holding the classes (and their nested classes) from the test class path. */
    public TestDisc jar(int id, Class<?>... classes) throws IOException {
        try (JarOutputStream out = new JarOutputStream(
                new FileOutputStream(new File(root, String.format("BDMV/JAR/%05d.jar", id))), new Manifest())) {
            for (Class<?> c : classes) {
                String path = c.getName().replace('.', '/');
                File dir = new File(c.getResource("/" + path + ".class").getPath()).getParentFile();
                String pkg = path.substring(0, path.lastIndexOf('/') + 1);
                for (File f : dir.listFiles()) {
                    String simple = path.substring(pkg.length());
                    if (f.getName().equals(simple + ".class") || f.getName().startsWith(simple + "$")) {
                        out.putNextEntry(new JarEntry(pkg + f.getName()));
                        out.write(Files.readAllBytes(f.toPath()));
                        out.closeEntry();
                    }
                }
            }
        }
        return this;
    }

    /**
     * Writes BDMV/JAR/<id>.jar holding, for each xlet class, an empty subclass <pkg>.<its simple name>
     * compiled here: the stack loads that class from the disc alone, as an application's own class.
     */
    public TestDisc jarOfSubclasses(int id, String pkg, Class<?>... xlets) throws IOException {
        File src = Files.createTempDirectory("xlets").toFile();
        List<String> args = new ArrayList<>(Arrays.asList("-d", src.getPath(), "-cp", System.getProperty("java.class.path")));
        for (Class<?> c : xlets) {
            File f = new File(src, c.getSimpleName() + ".java");
            Files.write(f.toPath(), ("package " + pkg + "; public class " + c.getSimpleName() + " extends "
                    + c.getCanonicalName() + " {}").getBytes(StandardCharsets.US_ASCII));
            args.add(f.getPath());
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0)
            throw new IOException("xlet subclasses do not compile");
        try (JarOutputStream out = new JarOutputStream(
                new FileOutputStream(new File(root, String.format("BDMV/JAR/%05d.jar", id))), new Manifest())) {
            for (Class<?> c : xlets) {
                String name = pkg + "/" + c.getSimpleName() + ".class";
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(new File(src, name).toPath()));
                out.closeEntry();
            }
        }
        return this;
    }

    /** Writes BDMV/index.bdmv with titles 1 and 2 and playlist 00001: one item with video, audio eng and fra, subtitles deu. */
    public TestDisc titles() throws IOException {
        new File(root, "BDMV/PLAYLIST").mkdirs();
        DataOutputStream d = out();
        d.writeBytes("INDX0200");
        d.writeInt(40);
        d.write(new byte[28]);
        d.writeInt(0);
        d.write(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        d.write(new byte[12]);
        d.writeShort(2);
        d.write(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        d.write(new byte[] { (byte) 0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        save(d, new File(root, "BDMV/index.bdmv"));
        d = out();
        d.writeBytes("MPLS0200");
        d.writeInt(58);
        d.writeInt(0);
        d.write(new byte[24]);
        d.writeInt(14);
        d.write(new byte[] { 0, 1 });
        d.write(new byte[12]);
        d.writeInt(0);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(0);
        d.writeShort(32 + 16 + 13 + 16 + 16 + 15);
        d.write(new byte[32]);
        d.writeInt(0);
        d.write(new byte[] { 1, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        stream(d, new byte[] { 0x1b, 0 });
        stream(d, new byte[] { (byte) 0x80, 0, 'e', 'n', 'g' });
        stream(d, new byte[] { (byte) 0x80, 0, 'f', 'r', 'a' });
        stream(d, new byte[] { (byte) 0x90, 'd', 'e', 'u' });
        int marks = bytes.size();
        d.writeInt(0);
        d.writeShort(1);
        d.write(new byte[14]);
        byte[] mpls = bytes.toByteArray();
        ByteBuffer.wrap(mpls).putInt(12, marks);
        bytes.reset();
        d.write(mpls);
        save(d, new File(root, "BDMV/PLAYLIST/00001.mpls"));
        return this;
    }

    private static ByteArrayOutputStream bytes;

    private static DataOutputStream out() {
        bytes = new ByteArrayOutputStream();
        return new DataOutputStream(bytes);
    }

    private static void stream(DataOutputStream d, byte[] attributes) throws IOException {
        d.write(new byte[] { 9, 1, 0x10, 0x11, 0, 0, 0, 0, 0, 0 });
        d.write(attributes.length);
        d.write(attributes);
    }

    private static void save(DataOutputStream d, File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        bytes.writeTo(out);
        out.close();
    }

    /** Sets the properties that name the disc and the jar folder, and starts the stack. */
    public void start() throws IOException {
        System.setProperty("bluray.vfs.root", root.getPath());
        if (System.getProperty("bluray.jar.root") == null)
            System.setProperty("bluray.jar.root", Files.createTempDirectory("jars").toString());
        System.setProperty("philips.bluray.title.stoptime", "3000");
        BDJManager.main(new String[0]);
    }

    /** The bytes of a BDJO file: no playlists (all accessible), all keys, no file access paths. */
    public static byte[] bdjoBytes(App... apps) throws IOException {
        return bdjoBytes(new String[0], apps);
    }

    static byte[] bdjoBytes(String[] playLists, App... apps) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write("BDJO0200".getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[40]);
        out.writeInt(10); // terminal info: font, HAVi configuration 3 (720x480), masks
        out.write("00000".getBytes(StandardCharsets.US_ASCII));
        out.writeByte(3 << 4);
        out.writeInt(0);
        Set<String> jars = new LinkedHashSet<>();
        for (App a : apps)
            jars.add(a.base.substring(0, 5));
        out.writeInt(2 + 12 * jars.size()); // application cache: each base jar, any language
        out.writeByte(jars.size());
        out.writeByte(0);
        for (String j : jars) {
            out.writeByte(1);
            out.write(j.getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[] { 0, 0x7F, 0, 0, 0, 0 });
        }
        out.writeInt(4 + 6 * playLists.length); // accessible playlists: none listed is access to all
        out.writeInt(playLists.length << 21 | (playLists.length == 0 ? 1 << 20 : 0));
        for (String p : playLists) {
            out.write(p.getBytes(StandardCharsets.US_ASCII));
            out.writeByte(0);
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (App a : apps)
            table.write(appBytes(a));
        out.writeInt(2 + table.size());
        out.writeByte(apps.length);
        out.writeByte(0);
        out.write(table.toByteArray());
        out.writeInt(0xFFE00000); // key interest: all 11 keys
        out.writeShort(0); // file access info
        return bytes.toByteArray();
    }

    private static byte[] appBytes(App a) throws IOException {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(d);
        o.writeShort(1 << 12);
        o.writeShort(a.profile);
        o.write(new byte[] { 1, 0, 0, 0 });
        o.writeByte(a.priority);
        o.writeByte(a.binding << 6 | a.visibility << 4);
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        String[] pairs = new String[a.moreNames.length + 2];
        pairs[0] = a.lang;
        pairs[1] = a.name;
        System.arraycopy(a.moreNames, 0, pairs, 2, a.moreNames.length);
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] name = pairs[i + 1].getBytes(StandardCharsets.UTF_8);
            names.write(pairs[i].getBytes(StandardCharsets.US_ASCII));
            names.write(name.length);
            names.write(name);
        }
        o.writeShort(names.size());
        names.writeTo(o);
        if (names.size() % 2 != 0)
            o.writeByte(0);
        string(o, a.icon);
        o.writeShort(0);
        string(o, a.base);
        string(o, a.classPathExtension);
        string(o, a.className);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        for (String s : a.params) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            p.write(b.length);
            p.write(b);
        }
        o.writeByte(p.size());
        o.write(p.toByteArray());
        if (p.size() % 2 == 0)
            o.writeByte(0);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(all);
        out.writeByte(a.controlCode);
        out.writeByte(1 << 4);
        out.writeInt(a.orgId);
        out.writeShort(a.appId);
        out.writeByte(0); // descriptor tag
        out.writeByte(0);
        out.writeInt(4 + d.size());
        out.writeInt(0);
        out.write(d.toByteArray());
        return all.toByteArray();
    }

    /** u8 length, the text, and a pad byte when the length is even. */
    private static void string(DataOutputStream o, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        o.writeByte(b.length);
        o.write(b);
        if (b.length % 2 == 0)
            o.writeByte(0);
    }
}
