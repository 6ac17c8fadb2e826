/*
 * Marker control interface for video presentation, declaring no methods.
 */
package org.dvb.media;

import javax.media.Control;

public interface VideoPresentationControl extends Control {
}
