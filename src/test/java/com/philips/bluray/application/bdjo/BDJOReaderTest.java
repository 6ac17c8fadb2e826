package com.philips.bluray.application.bdjo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import firmware.Firmware;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/** The BDJO reader's rules: exact lengths, padding after odd or even fields, control codes. */
public class BDJOReaderTest {
    private static final String DISC = "0123456789ABCDEF0123456789ABCDEF";
    private static TestDisc disc;

    @BeforeClass
    public static void makeDisc() throws Exception {
        Firmware.printed(); // loads the stand-in
        disc = new TestDisc(1);
        System.setProperty("bluray.vfs.root", disc.root.getPath());
    }

    private static TestDisc.App app(int id, String name, String[] params) {
        TestDisc.App a = new TestDisc.App(id, RecordingXlet.class);
        a.name = name;
        a.params = params;
        return a;
    }

    private static BDJOControl read(byte[] bdjo) throws Exception {
        Files.write(disc.root.toPath().resolve("BDMV/BDJO/00005.bdjo"), bdjo);
        return new BDJOControl(5);
    }

    @Test
    public void fieldsOfOddAndEvenLengthAreReadWithTheirPadding() throws Exception {
        TestDisc.App odd = app(1, "abc", new String[] { "x" });
        odd.classPathExtension = "00001";
        BDJOControl c = read(TestDisc.bdjoBytes(odd, app(2, "ab", new String[] { "xy", "z" })));
        List data = c.getBDJAppDataList(DISC, 1);
        assertEquals(2, data.size());
        BDJAppData first = (BDJAppData) data.get(0);
        assertEquals("abc", first.getAppAttribute().getName("eng"));
        assertEquals(RecordingXlet.class.getName(), first.getClassName());
        assertTrue(first.getClassPath().endsWith(disc.id() + "/00000/;" + System.getProperty("bluray.jar.root") + "/" + disc.id() + "/00001/"));
        BDJAppData second = (BDJAppData) data.get(1);
        assertEquals("ab", second.getAppAttribute().getName("eng"));
        assertTrue(Arrays.equals(new String[] { "xy", "z" },
                (String[]) second.getAppAttribute().getProperty("javax.tv.xlet.args")));
        assertEquals(11, c.getKeys().size());
        assertEquals(Arrays.asList("00000"), c.getMountableJars());
    }

    @Test
    public void onlyAutostartAppsStartAndOnlyKnownControlCodesAndBindingsAreRead() throws Exception {
        TestDisc.App present = app(2, "p", new String[0]);
        present.controlCode = 2;
        TestDisc.App unknownCode = app(3, "u", new String[0]);
        unknownCode.controlCode = 4;
        TestDisc.App badBinding = app(4, "b", new String[0]);
        badBinding.binding = 2;
        List data = read(TestDisc.bdjoBytes(app(1, "a", new String[0]), present, unknownCode, badBinding))
                .getBDJAppDataList(DISC, 1);
        assertEquals(2, data.size());
        assertTrue(((BDJAppData) data.get(0)).isAutostart());
        assertFalse(((BDJAppData) data.get(1)).isAutostart());
    }

    @Test
    public void onlyCacheEntriesOfThePlayersLanguageAreCached() throws Exception {
        TestDisc.App other = app(2, "b", new String[0]);
        other.base = "00001";
        byte[] bdjo = TestDisc.bdjoBytes(app(1, "a", new String[0]), other);
        System.arraycopy("eng".getBytes("US-ASCII"), 0, bdjo, 68 + 6, 3); // the stand-in's PSR 18 is "eng"
        System.arraycopy("fra".getBytes("US-ASCII"), 0, bdjo, 80 + 6, 3);
        assertEquals(Arrays.asList("/BDMV/JAR/00000.jar"), Arrays.asList(read(bdjo).getAppCacheList()));
    }

    @Test
    public void aLengthThatDoesNotMatchTheContentIsRejected() throws Exception {
        byte[] good = TestDisc.bdjoBytes(app(1, "a", new String[0]));
        int[] lengthFields = { 48, 62, 80, 88 }; // terminal info, app cache, playlists, management table
        for (int at : lengthFields) {
            byte[] bad = good.clone();
            bad[at + 3]++;
            try {
                read(bad);
                fail("length at " + at + " accepted");
            } catch (BDJOParseException | IOException expected) {
            }
        }
        byte[] badDescriptor = good.clone();
        badDescriptor[88 + 6 + 8 + 2 + 3]++; // the application descriptor's length
        try {
            read(badDescriptor);
            fail("descriptor length accepted");
        } catch (IOException expected) {
        }
    }
}
