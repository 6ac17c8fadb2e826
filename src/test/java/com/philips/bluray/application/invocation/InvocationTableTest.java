package com.philips.bluray.application.invocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import firmware.Firmware;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/** The table that times the calls of the xlets: finished calls stay listed until cleaned up. */
public class InvocationTableTest {

    /** The table rows InvocationTable logged while the dump ran. */
    private static List<String> dumpRows(boolean removeObsolete) {
        int from = Firmware.printed().length();
        InvocationTable.dump(removeObsolete);
        List<String> rows = new ArrayList<String>();
        for (String line : Firmware.printed().substring(from).split("\n")) {
            int at = line.indexOf(InvocationTable.class.getName() + ": ");
            if (at >= 0 && !line.contains("InvocationID"))
                rows.add(line.substring(line.indexOf(": ", at) + 2));
        }
        return rows;
    }

    @Test
    public void finishedCallsAreDumpedUnlessObsoleteRowsAreLeftOutAndCleanupDropsThem() throws Exception {
        new TestDisc(0x21).bdjo(1, new TestDisc.App(6, RecordingXlet.class)).jar(0, RecordingXlet.class).start();
        Firmware.command("select 1 1");
        assertTrue(RecordingXlet.await("1.6 start", 10000));
        Thread.sleep(200);
        List<String> all = dumpRows(false);
        assertEquals(all.toString(), 3, all.size()); // load, init, start
        for (String row : all)
            assertTrue(row, row.endsWith(",true"));
        assertEquals(0, dumpRows(true).size());
        InvocationTable.cleanup(false);
        assertEquals(0, dumpRows(false).size());
    }
}
