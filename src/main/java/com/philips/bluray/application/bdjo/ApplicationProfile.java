/*
 * Keeps a profile number with a three-part version, says whether the player plays that profile,
 * and formats both for display.
 */
package com.philips.bluray.application.bdjo;

/** A profile (1 or 2 are played) and version an application needs. */
public class ApplicationProfile {
    private final int applicationProfile;
    private final short major;
    private final short minor;
    private final short micro;

    ApplicationProfile(int applicationProfile, short major, short minor, short micro) {
        this.applicationProfile = applicationProfile;
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    public int getApplicationProfile() {
        return applicationProfile;
    }

    /**
     * Only the profile number decides; the version is never checked.
     */
    public boolean isSupported() {
        return applicationProfile == 1 || applicationProfile == 2;
    }

    /**
     * Profile 2 with version 1.0.0 gives "2:1.0.0"; the shorts print as plain decimals.
     */
    public String toString() {
        return applicationProfile + ":" + major + "." + minor + "." + micro;
    }
}
