/*
 * A fixed set of named coding kinds, two shared instances whose names toString returns; equals is
 * not overridden, so instances compare by identity.
 */
package org.bluray.ti;

/**
 * How a stream is coded.
 */
public class CodingType {

    public static final CodingType PRESENTATION_GRAPHICS = new CodingType("PRESENTATION_GRAPHICS");
    public static final CodingType TEXT_SUBTITLE = new CodingType("TEXT_SUBTITLE");

    private String name;

    protected CodingType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
