/*
 * Marker control interface for video format, declaring no methods.
 */
package org.dvb.media;

import javax.media.Control;

public interface VideoFormatControl extends Control {
}
