package com.philips.bluray.ti;

import static org.junit.Assert.assertEquals;

import firmware.Firmware;

import testdisc.TestDisc;

import java.io.File;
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
        new TestDisc(root, 1).titles();
        System.setProperty("bluray.vfs.root", root.getPath());
        Firmware.printed();
        TIDatabase.getInstance().init();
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
        SIManager.createInstance().retrieveServiceDetails(new BDLocator("bd://3"), requestor);
        assertEquals(SIRequestFailureType.DATA_UNAVAILABLE, answers.poll(2, TimeUnit.SECONDS));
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
