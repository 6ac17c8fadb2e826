package com.philips.bluray.ti;

import static org.junit.Assert.assertEquals;

import firmware.Firmware;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tv.service.SIManager;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.navigation.ServiceDetails;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;
import org.bluray.ti.TitleComponent;
import org.junit.BeforeClass;
import org.junit.Test;

public class SIManagerImplTest {

    private final BlockingQueue answers = new ArrayBlockingQueue(1);
    private final SIRequestor requestor = new SIRequestor() {
        public void notifySuccess(SIRetrievable[] result) {
            answers.add(result);
        }

        public void notifyFailure(SIRequestFailureType reason) {
            answers.add(reason);
        }
    };

    @BeforeClass
    public static void disc() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "si-disc-" + System.nanoTime());
        writeTitles(root);
        System.setProperty("bluray.vfs.root", root.getPath());
        Firmware.printed();
        TIDatabase.getInstance().init();
    }

    /** Writes BDMV/index.bdmv with titles 1 and 2 and playlist 00001: one item with video, audio eng and fra, subtitles deu. */
    static void writeTitles(File root) throws Exception {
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
    }

    private static ByteArrayOutputStream bytes;

    private static DataOutputStream out() {
        bytes = new ByteArrayOutputStream();
        return new DataOutputStream(bytes);
    }

    private static void stream(DataOutputStream d, byte[] attributes) throws Exception {
        d.write(new byte[] { 9, 1, 0x10, 0x11, 0, 0, 0, 0, 0, 0 });
        d.write(attributes.length);
        d.write(attributes);
    }

    private static void save(DataOutputStream d, File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        bytes.writeTo(out);
        out.close();
    }

    private Object retrieve(String locator) throws Exception {
        SIManager.createInstance().retrieveSIElement(new BDLocator(locator), requestor);
        return answers.poll(2, TimeUnit.SECONDS);
    }

    @Test
    public void aTitleOfTheDiscIsAnsweredWithThatTitleAndAnUnknownOneWithAFailure() throws Exception {
        SIRetrievable[] found = (SIRetrievable[]) retrieve("bd://2");
        assertEquals("Title 2", ((ServiceDetails) found[0]).getService().getName());
        assertEquals(SIRequestFailureType.DATA_UNAVAILABLE, retrieve("bd://3"));
    }

    @Test
    public void aStreamOfAPlayItemIsFoundByItsTag() throws Exception {
        SIRetrievable[] found = (SIRetrievable[]) retrieve("bd://1.PLAYLIST:00001.ITEM:0.A1:2.P:1");
        assertEquals(4, found.length);
        assertEquals("bd://PLAYLIST:00001.ITEM:0", ((PlayItem) found[1]).getLocator().toExternalForm());
        assertEquals("fra", ((TitleComponent) found[2]).getAssociatedLanguage());
        assertEquals("deu", ((TitleComponent) found[3]).getAssociatedLanguage());
    }

    @Test
    public void aMarkNamesItsPlayItemAndAnUnknownMarkNone() throws Exception {
        SIRetrievable[] found = (SIRetrievable[]) retrieve("bd://PLAYLIST:00001.MARK:0");
        assertEquals("bd://PLAYLIST:00001.ITEM:0", ((PlayItem) found[1]).getLocator().toExternalForm());
        assertEquals(1, ((SIRetrievable[]) retrieve("bd://PLAYLIST:00001.MARK:7")).length);
    }
}
