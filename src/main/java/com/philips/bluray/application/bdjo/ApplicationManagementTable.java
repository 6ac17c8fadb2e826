package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The application management table holds the association between the defined
 * applications. And which profiles must be supported by the player for the
 * application to run.
 */

class ApplicationManagementTable {

    /**
     * Number of bytes in header.
     */
    private static final int NUM_BYTES_HEADER = 6; // 1 * 4 bytes + 2 * 1 byte

    /**
     * Maximum number of applications.
     */
    private static final int NUM_APPLICATIONS = 255; // maximum entries

    /** 1 * 4 bytes. */
    private long length;

    /** 1 * 1 byte. */
    private int numberOfApplications;

    /** List of ApplicationInfo elements. */
    private Vector listOfApplications;

    /**
     * Reads the data available in the input stream
     * @param input the input as read from a BDJO file.
     * @throws IOException when an IO error occurs.
     * @throws BDJOParseException when BD-Java related related parse problems occur.
     */
    void read(final UnsignedByteEnabledInputStream input) throws IOException, BDJOParseException {
        // The length counts the bytes after itself. With no applications size() is 6, so the field
        // must be 2.
        length = input.readUnsignedInt32();
        // The count is one unsigned byte, so 0 to 255 applications. Their ApplicationInfo records
        // are read back to back from the stream.
        numberOfApplications = input.readUnsignedByte();
        input.readUnsignedByte(); // skip reserved

        listOfApplications = new Vector(numberOfApplications);
        // read the infos
        for (int i = 0; i < numberOfApplications; i++) {
            // A subclass can override createApplicationInfo(). The returned object is then read
            // from the same stream and later summed in size().
            ApplicationInfo app = createApplicationInfo();
            app.read(input);
            listOfApplications.add(app);
        }

        // check the Information.
        if (!this.isValid()) {
            // Validation runs only after every application has been read.
            throw new BDJOParseException("Format or parse error in Application Management Table");
        }
    }

    /**
     * Create an <code>ApplicationInfo</code>. to be used in the Application Management Table (AMT).
     * The creation is isolated from the normal processing to be able to be overridden.
     * @return the <code>ApplicationInfo</code> created;
     */
    ApplicationInfo createApplicationInfo() {
        return new ApplicationInfo();
    }

    /**
     * Returns the length in bytes of 'this object' according to the BD-specification.
     * @return the length in bytes of 'this object' according to the BD-specification.
     * @throws BDJOParseException when a format error occured while creating the size of this object.
     */
    int size() throws BDJOParseException {
        int size = NUM_BYTES_HEADER;
        // Must be called after read(), because listOfApplications is null before that.
        Iterator app = listOfApplications.iterator();
        while (app.hasNext()) {
            ApplicationInfo info = (ApplicationInfo) app.next();
            size += info.size();
        }
        return size;
    }

    /**
     * Check if this object is valid according to the BDMV-specification.
     * @return <code>true</code> this object is valid; <code>false</code>
     *         otherwise.
     * @throws BDJOParseException when a format error occured while creating the size of this object.
     */
    boolean isValid() throws BDJOParseException {
        int requiredSize = size();
        // The length field does not count its own 4 bytes.
        if (length != (requiredSize - 4)) {
            return false;
        }
        return true;
    }

    /**
     * Getter for the list of applications.
     * @return The list of applications.
     */
    Vector getListOfApplications() {
        return this.listOfApplications;
    }

    /**
     * Getter for the number of applications.
     * @return The number of applications.
     */
    int getNumberOfApplications() {
        // This is the count byte as read. After read() it equals the size of the application list.
        return this.numberOfApplications;
    }

}
