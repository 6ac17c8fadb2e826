/*
 * Parses a whole BDJO file from one stream into one shared object. It checks the 8-byte magic and
 * version and skips the header. It then hands the stream to each section's reader in file order,
 * because each reader starts where the previous one stopped. The getters return the sections of
 * the last read, and are null before any read.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/**
 * A BDJO file: "BDJO", version "0200", 40 header bytes, then the terminal info, the application
 * cache info, the table of accessible playlists, the application management table, the key
 * interest table and the file access info, in that order.
 */
final class BDJObject {
    /**
     * Created eagerly; the private constructor keeps it the only instance, so each read replaces
     * what every caller sees.
     */
    private static final BDJObject instance = new BDJObject();

    private TerminalInfo terminalInfo;
    private AppCacheInfo appCacheInfo;
    private TableOfAccessiblePlayLists tableOfAccessiblePlayLists;
    private ApplicationManagementTable applicationManagementTable;
    private KeyInterestTable keyInterestTable;
    private FileAccessInfo fileAccessInfo;

    private BDJObject() {
    }

    static BDJObject getInstance() {
        return instance;
    }

    /**
     * If a section fails, the sections before it are already replaced, and the later ones keep the
     * previous read's values.
     */
    void read(UnsignedByteEnabledInputStream input) throws IOException, BDJOParseException {
        byte[] magic = new byte[8];
        // Magic and version come as one 8-byte string, so a file with any version other than
        // "0200" is refused.
        input.read(magic);
        if (!"BDJO0200".equals(new String(magic, "ISO-8859-1")))
            throw new BDJOParseException("Not a BDJO file");
        // The 40 header bytes are read and dropped so that the next read starts at the terminal
        // info.
        input.read(new byte[40]);
        terminalInfo = new TerminalInfo();
        terminalInfo.read(input);
        appCacheInfo = new AppCacheInfo();
        appCacheInfo.read(input);
        tableOfAccessiblePlayLists = new TableOfAccessiblePlayLists();
        tableOfAccessiblePlayLists.read(input);
        applicationManagementTable = new ApplicationManagementTable();
        applicationManagementTable.read(input);
        keyInterestTable = new KeyInterestTable();
        keyInterestTable.read(input);
        fileAccessInfo = new FileAccessInfo();
        fileAccessInfo.read(input);
    }

    TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    AppCacheInfo getAppCacheInfo() {
        return appCacheInfo;
    }

    TableOfAccessiblePlayLists getTableOfAccessiblePlayLists() {
        return tableOfAccessiblePlayLists;
    }

    ApplicationManagementTable getApplicationManagementTable() {
        return applicationManagementTable;
    }

    KeyInterestTable getKeyInterestTable() {
        return keyInterestTable;
    }

    FileAccessInfo getFileAccessInfo() {
        return fileAccessInfo;
    }
}
