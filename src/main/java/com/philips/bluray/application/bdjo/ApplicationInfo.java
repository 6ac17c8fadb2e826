package com.philips.bluray.application.bdjo;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.IOException;

/**
 * An application of the management table: u8 control code (1 AUTOSTART, 2 PRESENT), u8 type in
 * the high 4 bits (1 BD-J), u32 organisation id, u16 application id, then its descriptor.
 */
final class ApplicationInfo {
    private short applicationControlCode;
    private int applicationType;
    private int organizationId;
    private int applicationId;
    private ApplicationDescriptor appDescriptor;

    void read(UnsignedByteEnabledInputStream input) throws IOException, BDJOParseException {
        applicationControlCode = input.readUnsignedByte();
        applicationType = input.readUnsignedByte() >> 4;
        organizationId = (int) input.readUnsignedInt32();
        applicationId = input.readUnsignedInt16();
        appDescriptor = new ApplicationDescriptor();
        appDescriptor.read(input);
    }

    int size() throws BDJOParseException {
        return 8 + appDescriptor.size();
    }

    /** Only BD-J applications signalled AUTOSTART or PRESENT are played. */
    boolean isSupported() {
        return applicationType == 1 && (applicationControlCode == 1 || applicationControlCode == 2);
    }

    short getApplicationControlCode() {
        return applicationControlCode;
    }

    int getOrganizationId() {
        return organizationId;
    }

    int getApplicationId() {
        return applicationId;
    }

    ApplicationDescriptor getAppDescriptor() {
        return appDescriptor;
    }
}
