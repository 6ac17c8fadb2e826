package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * AppCacheInfo part of a BDJO file: a length field, the number of
 * AppCacheInfoEntry elements (0 to 255) and the entries themselves. The length
 * field counts the bytes that follow it: ( number_of_app_cache_info_entries
 * * num_bytes_of_AppCacheInfoEntry ) + num_bytes_of_AppCacheInfo - 4.
 */
class AppCacheInfo {

    /**
     * Number of bytes in header.
     */
    private static final int NUM_BYTES_HEADER = 6; // 1 * 4 bytes + 2 * 1 byte

    /**
     * Number of byte in a single entry.
     */
    private static final int NUM_BYTES_SINGLE_ENTRY = 12; // 1 + 5 + 3 + 3 bytes

    /** Maximum number of entries. */
    private static final int MAX_NUM_ENTRIES = 255;

    /**
     * Length of this AppCacheInfo.
     */
    private long appCacheInfoLength;

    /**
     * The list with AppCacheInfoEntry elements.
     */
    private List listOfEntries;

    /** The string that represents the fully qualified name of this class. */
    private final String ENTNAME = getClass().getName();

    /**
     * Returns the list of entries.
     * @return the list of entries.
     */
    List getListOfEntries() {
        return listOfEntries;
    }

    /**
     * Reads the AppCacheInfo part of the BDJO file.
     * @param input the data stream to parse of the BDJO information in.
     * @throws IOException when an IO error occurs.
     * @throws BDJOParseException when BD-Java related related parse problems occur.
     */
    void read(final UnsignedByteEnabledInputStream input) throws IOException, BDJOParseException {
        // The length field counts the bytes after itself, so isValid() requires it to equal size()
        // - 4. With 2 entries, size() is 6 + 2 * 12 = 30, so the field must be 26.
        appCacheInfoLength = input.readUnsignedInt32();
        short numberofEntries;
        // The count is one unsigned byte, so 0 to 255 entries. With 0 the loop is skipped, size()
        // is 6 and the length field must be 2.
        numberofEntries = input.readUnsignedByte();
        input.readUnsignedByte(); // skip reserved

        // reserve space
        listOfEntries = new Vector(numberofEntries);

        // for every item
        for (int i = 0; i < numberofEntries; i++) {

            // The usage-mode byte plus these 5 + 3 + 3 bytes make up the 12 bytes counted per
            // entry in NUM_BYTES_SINGLE_ENTRY.
            byte[] targetCacheIDRef = new byte[5];
            byte[] languageCode = new byte[3];
            byte[] versionNumber = new byte[3];
            short usageMode = 0;

            // set all attributes to the local variables
            usageMode = input.readUnsignedByte();

            // Read targetCacheIDRef, languageCode, versionNumber
            input.read(targetCacheIDRef);
            input.read(languageCode);
            // The version bytes must still be consumed so that the next entry starts at the right
            // offset.
            input.read(versionNumber);

            // create a data object
            AppCacheInfoEntry entry = new AppCacheInfoEntry(usageMode, new String(targetCacheIDRef), new String(
                languageCode));
            // add data object to list
            listOfEntries.add(entry);
        }

        // Check this object.
        if (!isValid()) {
            // This is thrown only after every declared entry has been read, so the stream has
            // already moved past the whole entry list.
            throw new BDJOParseException("Error in format of AppCacheInfo.");
        }
    }

    /**
     * Returns the length of 'this object' in bytes according to the BD-specification.
     * @return the length of 'this object' in bytes according to the BD-specification.
     */
    int size() {
        int size = NUM_BYTES_HEADER;
        // Before read() the list is null, and only the 6-byte header is counted.
        if (listOfEntries != null) {
            size += (listOfEntries.size() * NUM_BYTES_SINGLE_ENTRY);
        }

        return size;
    }

    /**
     * Check if this AppCacheInfo object is valid according to the BDMV
     * specification.
     * @return true if this object is valid; false otherwise.
     */
    final boolean isValid() {

        boolean valid = true;

        // The number of entries.
        int numberOfAPPCACHEINFOentries = listOfEntries.size();

        // Check all entries.
        for (int i = 0; i < numberOfAPPCACHEINFOentries; i++) {
            // The check stops at the first invalid entry, so the length check is not reached in
            // that case.
            AppCacheInfoEntry entry = (AppCacheInfoEntry) listOfEntries.get(i);
            if (!entry.isValid()) {
                Log.debug(ENTNAME, "listOfEntries has non valid AppCacheInfoEntry element ");
                return false;
            }
        }

        int length = size();

        // The length field does not count its own 4 bytes.
        if (appCacheInfoLength != (length - 4)) {
            Log.debug(ENTNAME, "AppCacheInfo size incorrect");
            return false;
        }

        return valid;
    }
}
