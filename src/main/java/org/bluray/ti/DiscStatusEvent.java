package org.bluray.ti;

import java.util.EventObject;

/** A disc was inserted or ejected. */
public class DiscStatusEvent extends EventObject {
    public DiscStatusEvent(Object source) {
        super(source);
    }
}
