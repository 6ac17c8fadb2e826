/*
 * Marker interface for a video presentation control of the background.
 */
package org.dvb.media;

public interface BackgroundVideoPresentationControl extends VideoPresentationControl {
}
