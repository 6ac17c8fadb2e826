package javax.tv.util;

import java.util.Vector;

/**
 * When a timer goes off: an absolute time or a delay in ms, once or repeating; and who is told.
 * Equality is identity.
 */
public class TVTimerSpec {

    private boolean absolute;
    private boolean repeat;
    private boolean regular = true;
    private long time;
    private Vector listeners = new Vector();

    public TVTimerSpec() {
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRegular() {
        return regular;
    }

    public void setRegular(boolean regular) {
        this.regular = regular;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void addTVTimerWentOffListener(TVTimerWentOffListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public void removeTVTimerWentOffListener(TVTimerWentOffListener l) {
        listeners.removeElement(l);
    }

    /** Tells every listener that this spec went off on the given timer. */
    public void notifyListeners(TVTimer source) {
        Object[] ls = listeners.toArray();
        TVTimerWentOffEvent e = new TVTimerWentOffEvent(source, this);
        for (int i = 0; i < ls.length; i++) {
            ((TVTimerWentOffListener) ls[i]).timerWentOff(e);
        }
    }
}
