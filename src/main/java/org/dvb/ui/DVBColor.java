package org.dvb.ui;

import java.awt.Color;

/** A colour with alpha. */
public class DVBColor extends Color {

    public DVBColor(int r, int g, int b, int a) {
        super(r, g, b, a);
    }

    /** argb: alpha in bits 24-31 (used when hasAlpha), then red, green, blue. */
    public DVBColor(int argb, boolean hasAlpha) {
        super(argb, hasAlpha);
    }
}
