package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import firmware.Firmware;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fonts from a disc's BDMV/AUXDATA/dvb.fontindex and the font files beside it. */
public class FontFactoryTest {

    private static File auxdata;

    @BeforeClass
    public static void disc() throws IOException {
        Firmware.printed(); // loads the library the stack logs through, as its start does
        File root = Files.createTempDirectory("fontdisc").toFile();
        auxdata = new File(root, "BDMV/AUXDATA");
        auxdata.mkdirs();
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
                new File(auxdata, "00001.otf").toPath());
        System.setProperty("bluray.vfs.root", root.getPath());
    }

    private static void index(String fonts) throws IOException {
        FileWriter w = new FileWriter(new File(auxdata, "dvb.fontindex"));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE fontdirectory PUBLIC"
                + " \"-//BDA//DTD FONTDIRECTORY 1.0//EN\" \"fontdirectory.dtd\">\n<fontdirectory>"
                + fonts + "</fontdirectory>\n");
        w.close();
    }

    @Test
    public void createsIndexedFontByNameStyleAndSize() throws Exception {
        index("<font><name>Menu</name><fontformat>OTF</fontformat><filename>00001.otf</filename>"
                + "<style>BOLD_ITALIC</style><size min=\"10\" max=\"40\"/></font>");
        FontFactory factory = new FontFactory();
        Font f = factory.createFont("Menu", Font.BOLD | Font.ITALIC, 30);
        assertEquals("DejaVu Sans", f.getFamily());
        assertEquals(30, f.getSize());
        assertEquals(Font.BOLD | Font.ITALIC, f.getStyle());
        for (int[] styleSize : new int[][] { { Font.PLAIN, 30 }, { Font.BOLD, 30 }, { Font.BOLD | Font.ITALIC, 41 } }) {
            try {
                factory.createFont("Menu", styleSize[0], styleSize[1]);
                fail();
            } catch (FontNotAvailableException expected) {
            }
        }
    }

    @Test(expected = FontFormatException.class)
    public void badIndexIsRefused() throws Exception {
        index("<font><fontformat>TTF</fontformat></font>");
        new FontFactory();
    }

    @Test(expected = FontFormatException.class)
    public void fileNameNotOfFiveDigitsIsRefused() throws Exception {
        index("<font><name>Menu</name><fontformat>OTF</fontformat><filename>0000a.otf</filename></font>");
        new FontFactory();
    }

    @Test
    public void loadsDownloadedFontByItsName() throws Exception {
        FontFactory factory = new FontFactory(new File(auxdata, "00001.otf").toURI().toURL());
        assertEquals(18, factory.createFont("DejaVu Sans", Font.PLAIN, 18).getSize());
    }
}
