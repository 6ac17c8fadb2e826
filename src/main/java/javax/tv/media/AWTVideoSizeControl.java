package javax.tv.media;

import java.awt.Dimension;

import javax.media.Control;

public interface AWTVideoSizeControl extends Control {

    /** The size of the decoded video, or null when it is not known. */
    Dimension getSourceVideoSize();
}
