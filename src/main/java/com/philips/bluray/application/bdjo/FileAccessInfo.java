package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/** u16 length, then the ';'-separated paths (from the disc root) the title may read. */
final class FileAccessInfo {
    private String directoryPaths;

    void read(UnsignedByteEnabledInputStream input) throws IOException {
        byte[] paths = new byte[input.readUnsignedInt16()];
        input.read(paths);
        directoryPaths = new String(paths, "UTF-8");
    }

    String getDirectoryPaths() {
        return directoryPaths;
    }
}
