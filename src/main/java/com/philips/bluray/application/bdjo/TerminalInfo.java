package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/**
 * u32 length (10), the 5-character default font file name, one byte holding the default HAVi
 * configuration (bits 7-4), the menu call mask (bit 3) and the title search mask (bit 2), and 4
 * reserved bytes.
 */
final class TerminalInfo {
    private String defaultFontFileName;
    private int defaultHAViConfigurationId;
    private boolean menuCallMask;
    private boolean titleSearchMask;

    void read(UnsignedByteEnabledInputStream input) throws IOException, BDJOParseException {
        long length = input.readUnsignedInt32();
        if (length != 10)
            throw new BDJOParseException("TerminalInfo length " + length);
        byte[] font = new byte[5];
        input.read(font);
        defaultFontFileName = new String(font, "ISO-8859-1");
        int flags = input.readUnsignedByte();
        defaultHAViConfigurationId = flags >> 4;
        menuCallMask = (flags & 0x08) != 0;
        titleSearchMask = (flags & 0x04) != 0;
        input.readUnsignedInt32(); // reserved
    }

    String getDefaultFontFileName() {
        return defaultFontFileName;
    }

    int getDefaultHAViConfigurationId() {
        return defaultHAViConfigurationId;
    }

    boolean isMenuCallMask() {
        return menuCallMask;
    }

    boolean isTitleSearchMask() {
        return titleSearchMask;
    }
}
