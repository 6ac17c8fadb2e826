package javax.tv.util;

import java.util.EventObject;

/**
 * Sent by a timer (the source) when a spec goes off.
 */
public class TVTimerWentOffEvent extends EventObject {

    private TVTimerSpec spec;

    public TVTimerWentOffEvent(TVTimer source, TVTimerSpec spec) {
        super(source);
        this.spec = spec;
    }

    public TVTimerSpec getTimerSpec() {
        return spec;
    }
}
