/*
 * Holds one application cache entry as read from the BDJO, with a check of its type code; the
 * language code is stored without any check.
 */
package com.philips.bluray.application.bdjo;

/** One entry of the application cache: 1 a jar (name without ".jar"), 2 a directory. */
final class AppCacheInfoEntry {
    private final short entryType;
    private final String refToName;
    private final String languageCode;

    AppCacheInfoEntry(short entryType, String refToName, String languageCode) {
        this.entryType = entryType;
        this.refToName = refToName;
        this.languageCode = languageCode;
    }

    short getEntryType() {
        return entryType;
    }

    String getRefToName() {
        return refToName;
    }

    String getLanguageCode() {
        return languageCode;
    }

    /**
     * Any type other than 1 or 2 makes the entry invalid, e.g. 0 or 3 answers false.
     */
    boolean isValid() {
        return entryType == 1 || entryType == 2;
    }
}
