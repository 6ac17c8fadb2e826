/*
 * Stand-in for the disc player's firmware: the title information of the disc in the player,
 * read from the disc folder (-Dbluray.vfs.root): titles from BDMV/index.bdmv, playlists with their
 * play items, primary video, primary audio and subtitle streams, and marks from
 * BDMV/PLAYLIST/nnnnn.mpls. Called by stubs/native/services.c, privileged as Disc is; answers are
 * flat int arrays.
 */
package firmware;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class TitleInfo {

    private TitleInfo() {
    }

    private static File bdmv(String name) {
        return new File(System.getProperty("bluray.vfs.root", "."), "BDMV/" + name);
    }

    private static ByteBuffer read(File f, String magic) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
        if (!new String(b.array(), 0, 4, "US-ASCII").equals(magic))
            throw new IOException("not " + magic + ": " + f);
        return b;
    }

    /** The numbers of first play (65535), top menu (0) and titles 1..n that have an object. */
    public static int[] titles() throws Exception {
        return Disc.privileged(TitleInfo::readTitles);
    }

    private static int[] readTitles() {
        List out = new ArrayList();
        try {
            ByteBuffer b = read(bdmv("index.bdmv"), "INDX");
            int p = b.getInt(8) + 4;
            add(out, 65535, b.get(p) >> 6 & 3);
            add(out, 0, b.get(p + 12) >> 6 & 3);
            int n = b.getShort(p + 24) & 0xffff;
            for (int i = 0; i < n; i++)
                add(out, i + 1, b.get(p + 26 + 12 * i) >> 6 & 3);
        } catch (IOException | RuntimeException e) {
            System.err.println("firmware: no titles: " + e);
        }
        return ints(out);
    }

    private static void add(List out, int number, int type) {
        if (type != 0)
            out.add(number);
    }

    /** The ids of the playlist files, in ascending order. */
    public static int[] playLists() throws Exception {
        return Disc.privileged(TitleInfo::readPlayLists);
    }

    private static int[] readPlayLists() {
        List out = new ArrayList();
        String[] names = bdmv("PLAYLIST").list();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].matches("\\d{5}\\.mpls"))
                out.add(Integer.parseInt(names[i].substring(0, 5)));
        }
        java.util.Collections.sort(out);
        return ints(out);
    }

    private static String name(int id) {
        return String.format("PLAYLIST/%05d.mpls", id);
    }

    /**
     * {playback type, items, per item {streams, per stream {kind (0 video, 1 audio, 2 subtitles),
     * number, language packed big-endian}}, marks, per mark {play item id}}, or null.
     */
    public static int[] playList(int id) throws Exception {
        return Disc.privileged(() -> readPlayList(id));
    }

    private static int[] readPlayList(int id) {
        try {
            ByteBuffer b = read(bdmv(name(id)), "MPLS");
            List out = new ArrayList();
            out.add(b.get(45) & 0xff);
            int p = b.getInt(8);
            int items = b.getShort(p + 6) & 0xffff;
            out.add(items);
            p += 10;
            for (int i = 0; i < items; i++) {
                int next = p + 2 + (b.getShort(p) & 0xffff);
                int s = p + 34;
                if ((b.get(p + 12) >> 4 & 1) != 0)
                    s += 2 + 10 * ((b.get(s) & 0xff) - 1);
                int[] counts = { b.get(s + 4) & 0xff, b.get(s + 5) & 0xff, b.get(s + 6) & 0xff };
                out.add(counts[0] + counts[1] + counts[2]);
                s += 16;
                for (int kind = 0; kind < 3; kind++) {
                    for (int n = 1; n <= counts[kind]; n++) {
                        s += 1 + (b.get(s) & 0xff);
                        int attr = s + 1;
                        int coding = b.get(attr) & 0xff;
                        int lang = kind == 0 ? 0 : coding == 0x90 || coding == 0x91 ? attr + 1 : attr + 2;
                        out.add(kind);
                        out.add(n);
                        out.add(lang == 0 ? 0 : (b.get(lang) & 0xff) << 16 | (b.get(lang + 1) & 0xff) << 8 | b.get(lang + 2) & 0xff);
                        s += 1 + (b.get(s) & 0xff);
                    }
                }
                p = next;
            }
            int m = b.getInt(12);
            int marks = b.getShort(m + 4) & 0xffff;
            out.add(marks);
            for (int i = 0; i < marks; i++)
                out.add(b.getShort(m + 6 + 14 * i + 2) & 0xffff);
            return ints(out);
        } catch (IOException | RuntimeException e) {
            System.err.println("firmware: playlist " + id + " unreadable: " + e);
            return null;
        }
    }

    private static int[] ints(List list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = (Integer) list.get(i);
        return a;
    }
}
