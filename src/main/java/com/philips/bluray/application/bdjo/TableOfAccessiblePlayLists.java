package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>This class encapsulates the tableOfAccessibleplaylists from the bdjo.</p>
 * 
 */
public class TableOfAccessiblePlayLists {

    /**
     *  Contains number of bytes in the header.
     */
    private static final int NUM_BYTES_HEADER = 8;

    /**
     * contains number of bytes in a single entry
     */
    private static final int NUM_BYTES_SINGLE_ENTRY = 6;

    /**
     * Contains max number of playlists (0 -> 999)
     */
    private static final int NUM_PLAYLIST = 1000;

    private long length;

    protected boolean accessToAllFlag; // 1

    protected boolean autostartFirstPlayListFlag; // 1

    protected int numberOfAccPlayLists;

    //--- 
    protected List listOfPlayListFileName; // Vector<String>

    /**
     * <p>read</p>
     * read the object from the stream
     * @param inputStream the stream
     * @throws IOException when an io error has occurred or the data is not valid
     */
    void read(UnsignedByteEnabledInputStream inputStream) throws IOException {
        byte[] buf = new byte[5];
        long tmp = 0;

        // length counts the bytes after this field, so it must equal size() - 4. See isValid.
        length = inputStream.readUnsignedInt32();

        long aLong = inputStream.readUnsignedInt32();
        // The unsigned 32-bit word holds the count in bits 21 to 31, which caps it at 2047. Bits
        // 20 and 19 are the two flags, and bits 0 to 18 are ignored.
        tmp = (aLong >> 21) & 0x7FFFFFFF;
        numberOfAccPlayLists = Check.convertLongToInt(tmp);
        accessToAllFlag = ((aLong >> 20) & 1) == 0 ? false : true;
        autostartFirstPlayListFlag = (((aLong >> 19) & 1) == 0 ? false : true);

        listOfPlayListFileName = new Vector(numberOfAccPlayLists);
        // Each entry is 6 bytes: a 5-byte name followed by one skipped byte. The name uses the
        // platform default charset.
        for (int i = 0; i < numberOfAccPlayLists; i++) {
            inputStream.read(buf);
            inputStream.readUnsignedByte();
            listOfPlayListFileName.add(new String(buf));
        }

        // Validation runs only after all entries are read, so a bad count still uses up 6 bytes
        // per claimed entry. Errors are reported as IOException, not BDJOParseException.
        if (!isValid()) {
            throw new IOException("Format error in TableOfAccessiblePlaylists"); //$NON-NLS-1$
        }
    }

    /**
     * <p>size</p>
     * @return the physical size of this object when not valid, the size according to the given data.
     */
    int size() {
        // 8 bytes of header, made of the length field and the count/flags word, plus 6 bytes per
        // entry. For example, 3 playlists give 26.
        int result = NUM_BYTES_HEADER;
        if (listOfPlayListFileName != null) {
            result += (numberOfAccPlayLists * NUM_BYTES_SINGLE_ENTRY);
        }
        return result;
    }

    /**
     * <p> return true if the parsed object has no errors</p>
     * @return true if the parsed object has no errors
     */
    boolean isValid() {
        boolean result = true;

        if (listOfPlayListFileName != null) {
            // Counts above 1000 are rejected even though the field can hold up to 2047.
            if (listOfPlayListFileName.size() > NUM_PLAYLIST || // at most NUM_PLAYLIST entries
            listOfPlayListFileName.size() != numberOfAccPlayLists) { // is the numbers equal
                result = false;
            }
            if (result) {
                // every filename must be a valid 5 digit number
                Iterator it = listOfPlayListFileName.iterator();
                while (it.hasNext()) {
                    String aFileName = (String) it.next();
                    // Each name is checked with Check.isValidNumber and a width of 5.
                    if (!Check.isValidNumber(aFileName, 5)) {
                        result = false;
                    }
                }
            }

        }
        // For example, 3 playlists need length 22. This check runs even when the list is null.
        if (length != (size() - 4)) {
            result = false;
        }

        return result;
    }

    /**
     * return true, if access is allowed for all playlists
     * @return true, if access is allowed for all playlists
     */
    public boolean isAccessToAllFlag() {
        return accessToAllFlag;
    }

    /**
     * return true, if the first playList must be executed
     * @return true, if the first playList must be executed
     */
    public boolean isAutostartFirstPlayListFlag() {
        return autostartFirstPlayListFlag;
    }

    /**
     * Returns a list of Strings containing a playlist file name.
     * @return list of playlist filenames
     */
    public List getListOfPlayListFileName() {
        // Returns the internal list itself, which is null until read() has run.
        return listOfPlayListFileName;
    }

    /**
     * Returns the number of accessible playlists.
     * @return int number of playlists
     */
    public int getNumberOfAccPlayLists() {
        return numberOfAccPlayLists;
    }

}
