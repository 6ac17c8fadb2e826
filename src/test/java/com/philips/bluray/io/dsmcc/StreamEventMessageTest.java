/*
 * Builds stream-event files in memory and checks that StreamEventMessage parses names, event ids
 * and per-playlist marks. It also checks that records are padded to even lengths and that files
 * beyond the size and character limits are refused. StreamEventXletTest reuses file to put a
 * trigger file into a disc jar.
 */
package com.philips.bluray.io.dsmcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.philips.bluray.io.FileParseException;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import firmware.Firmware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

public class StreamEventMessageTest {

    /** A stream-event file: triggers of {name, event id, {playlist, mark id, payload}...}. */
    static byte[] file(Object[]... triggers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("SEVT0100".getBytes());
        // The header is the 8-byte tag followed by a big-endian 16-bit trigger count.
        u16(out, triggers.length);
        for (Object[] t : triggers) {
            byte[] name = ((String) t[0]).getBytes();
            // A name is a length byte followed by its bytes. An even length gets a zero byte so
            // that length byte plus name is even: "go" takes 1+2+1 = 4 bytes.
            out.write(name.length);
            out.writeBytes(name);
            if (name.length % 2 == 0)
                out.write(0);
            // The id is stored shifted left two bits, so id 5 is written as 20 (0x0014).
            u16(out, (Integer) t[1] << 2);
            // Marks follow name and id in groups of three array items, so an array of 8 items
            // holds (8 - 2) / 3 = 2 marks.
            u16(out, (t.length - 2) / 3);
            for (int i = 2; i < t.length; i += 3) {
                // Each mark is the playlist name and a zero byte, a 16-bit mark id, a payload
                // length byte and a zero byte, then the payload plus a pad byte when its length is
                // odd.
                out.writeBytes(((String) t[i]).getBytes());
                out.write(0);
                u16(out, (Integer) t[i + 1]);
                byte[] payload = (byte[]) t[i + 2];
                out.write(payload.length);
                out.write(0);
                out.writeBytes(payload);
                if (payload.length % 2 == 1)
                    out.write(0);
            }
        }
        return out.toByteArray();
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so v >> 8 gives the high byte and
        // v the low byte.
        out.write(v >> 8);
        out.write(v);
    }

    private static StreamEventMessage parse(byte[] file) throws Exception {
        StreamEventMessage m = new StreamEventMessage();
        m.parseStream(new UnsignedByteEnabledInputStream(new ByteArrayInputStream(file)));
        return m;
    }

    @Test
    public void paddingKeepsRecordsAlignedAndLimitsAreEnforced() throws Exception {
        Firmware.printed(); // loads the stand-in library that Log prints through
        // even name and odd payload are padded; a non-numeric playlist skips only its mark
        StreamEventMessage m = parse(file(
                new Object[] {"go", 5, "00001", 2, new byte[] {1, 2, 3}, "0000x", 3, new byte[] {9}},
                new Object[] {"end", 6, "00001", 2, new byte[] {4, 5}}));
        assertEquals(Integer.valueOf(5), m.getEventId("go"));
        assertEquals(Integer.valueOf(6), m.getEventId("end"));
        // Both triggers put a mark in playlist 1 with mark id 2, so this list holds both, in file
        // order.
        List marks = m.getMarks(1, 2);
        assertEquals(2, marks.size());
        assertArrayEquals(new byte[] {1, 2, 3}, ((Mark) marks.get(0)).getPayload());
        assertArrayEquals(new byte[] {4, 5}, ((Mark) marks.get(1)).getPayload());
        // Nothing exists for playlist 0, mark 3, and the lookup gives null rather than an empty
        // list.
        assertNull(m.getMarks(0, 3));

        // A 199-character name and a 220-byte payload are accepted. A 200-character name, a
        // 221-byte payload and a name containing a tab must each throw FileParseException.
        byte[] longest = new byte[220];
        parse(file(new Object[] {"n".repeat(199), 1, "00001", 1, longest}));
        byte[][] bad = {
            file(new Object[] {"n".repeat(200), 1}),
            file(new Object[] {"n", 1, "00001", 1, new byte[221]}),
            file(new Object[] {"tab\t", 1})};
        for (byte[] b : bad) {
            try {
                parse(b);
                fail("parsed a bad file");
            } catch (FileParseException e) {
                // expected
            }
        }
    }
}
