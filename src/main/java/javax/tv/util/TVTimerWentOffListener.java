package javax.tv.util;

import java.util.EventListener;

/**
 * Told each time a timer spec goes off.
 */
public interface TVTimerWentOffListener extends EventListener {

    void timerWentOff(TVTimerWentOffEvent e);
}
