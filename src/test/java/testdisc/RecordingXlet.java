package testdisc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/**
 * An xlet for test discs that records each lifecycle call as "<org>.<app> init|start|pause|destroy"
 * (ids in hex, as dvb.org.id and dvb.app.id give them) and keeps its context by that id.
 */
public class RecordingXlet implements Xlet {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, XletContext> contexts = new ConcurrentHashMap<String, XletContext>();

    protected XletContext context;
    protected String id;

    public void initXlet(XletContext ctx) {
        context = ctx;
        id = ctx.getXletProperty("dvb.org.id") + "." + ctx.getXletProperty("dvb.app.id");
        contexts.put(id, ctx);
        record("init");
    }

    public void startXlet() {
        record("start");
    }

    public void pauseXlet() {
        record("pause");
    }

    public void destroyXlet(boolean unconditional) {
        record("destroy");
    }

    private void record(String call) {
        events.add(id + " " + call);
        System.out.println("xlet " + id + " " + call);
    }

    /** Waits until the event was recorded; answers whether it was within timeoutMillis. */
    public static boolean await(String event, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!events.contains(event)) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
        return true;
    }
}
