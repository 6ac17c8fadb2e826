package org.dvb.ui;

import java.util.EventListener;

import org.havi.ui.HVisible;

/** Told when rendered text does not fit its area. */
public interface TextOverflowListener extends EventListener {

    void notifyTextOverflow(String markedUpString, HVisible v, boolean overflowedHorizontally,
            boolean overflowedVertically);
}
