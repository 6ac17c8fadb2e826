package org.bluray.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.ui.FAANativeWrapper;
import com.philips.bluray.ui.FAASystem;
import com.philips.bluray.ui.RingBuffer;

import java.awt.Component;

import org.dvb.application.AppID;

/**
 * An animation drawn in step with the video frames. Each one owns a native animation context and
 * the ring of buffers the firmware shows; it belongs to the application that created it.
 */
public abstract class FrameAccurateAnimation extends Component {

    private static final int BUFFERS = 2;

    private long context;

    private final RingBuffer ringBuffer = new RingBuffer(BUFFERS);

    protected FrameAccurateAnimation() {
        context = FAANativeWrapper.nCreateContext(BUFFERS);
        FAASystem.addBlitPerformedListener(context, ringBuffer);
        AppID appId = AppInfo.getAppId();
        if (appId != null) {
            FAASystem.putAppId(this, appId);
        }
    }

    /** The ring of buffers the firmware reports as shown. */
    protected RingBuffer getRingBuffer() {
        return ringBuffer;
    }

    /** Frees the native context; the animation can't be used afterwards. */
    public synchronized void destroy() {
        if (context != 0) {
            FAASystem.removeAppId(this);
            FAASystem.removeBlitPerformedListener(context);
            FAANativeWrapper.nDestroyContext(context);
            context = 0;
        }
    }

    /** The native context handle (0 once destroyed). */
    public synchronized long getPFAAContext() {
        return context;
    }
}
