package org.havi.ui;

/** A component that shows content; an xlet draws its text with an HTextLayoutManager. */
public class HVisible extends HComponent {

    public HVisible() {
    }
}
