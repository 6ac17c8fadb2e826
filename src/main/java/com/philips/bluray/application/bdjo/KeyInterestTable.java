package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class encapsulates the keyInterestTable from the bdjo.</p>
 * 
 */
class KeyInterestTable {
    /**
     * Bit positions count from the least significant bit of the 32-bit table read in read().
     * VK_PLAY is the top bit, and bits 0 to 20 are never tested.
     */
    static final int VK_PLAY = 31;

    static final int VK_STOP = 30;

    static final int VK_FAST_FWD = 29;

    static final int VK_REWIND = 28;

    static final int VK_TRACK_NEXT = 27;

    static final int VK_TRACK_PREV = 26;

    static final int VK_PAUSE = 25;

    static final int VK_STILL_OFF = 24;

    static final int VK_SECONDARY_AUDIO_ENABLE_DISABLE = 23;

    static final int VK_SECONDARY_VIDEO_ENABLE_DISABLE = 22;

    static final int VK_PG_TEXTST_ENABLE_DISABLE = 21;

    private long table;

    /**
     * <p>get</p>
     * @param bit the bit
     * @return true if the bit is set
     */
    boolean get(int bit) {
        // Only bits 0 to 31 can be set, because table holds an unsigned 32-bit value. Higher bits
        // always read as false.
        if (((table >> bit) & 1) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a <code>List</code> with the key codes of the keys of interest.
     * @return a <code>List</code> with the key codes of the keys of interest.
     */
    List getKeys() {
        ArrayList keys = new ArrayList();
        // The second argument is the key code added when the bit is set. The list keeps the order
        // of these calls, not the order of the bits.
        checkKey(keys, VK_PLAY, 415);
        checkKey(keys, VK_STOP, 413);
        checkKey(keys, VK_FAST_FWD, 417);
        checkKey(keys, VK_REWIND, 412);
        checkKey(keys, VK_TRACK_NEXT, 425);
        checkKey(keys, VK_TRACK_PREV, 424);
        checkKey(keys, VK_PAUSE, 19);
        checkKey(keys, VK_STILL_OFF, 462);
        checkKey(keys, VK_SECONDARY_AUDIO_ENABLE_DISABLE, 463);
        checkKey(keys, VK_SECONDARY_VIDEO_ENABLE_DISABLE, 464);
        checkKey(keys, VK_PG_TEXTST_ENABLE_DISABLE, 465);

        return keys;
    }

    private void checkKey(List keys, int index, int keycode) {
        if (get(index) == true) {
            Integer key = new Integer(keycode);
            keys.add(key);
        }
    }

    /**
     * <p>isValid</p>
     * @return true if the long contains the correct information
     */
    boolean isValid() {
        // Every 32-bit value is accepted, so read can only fail with an IOException from the
        // stream.
        return true;
    }

    /**
     * <p>size</p>
     * @return the physical size of this object Returns always 4 according to the given table
     */
    int size() {
        // Matches the single unsigned 32-bit read in read().
        return 4;
    }
 

    /**
     * <p>read</p>
     * read the object from the stream
     * @param inputStream the stream
     * @throws IOException when an io error has occurred
     * @throws BDJOParseException when the read data is not valid
     */
    void read(UnsignedByteEnabledInputStream inputStream) throws IOException, BDJOParseException {
        table = inputStream.readUnsignedInt32();
        if (!isValid()) {
            throw new BDJOParseException("Format error in KeyInterestTable"); //$NON-NLS-1$
        }
    }

}
