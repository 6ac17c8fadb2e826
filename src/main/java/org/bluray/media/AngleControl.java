/*
 * Marker control interface declaring nothing beyond javax.media.Control.
 */
package org.bluray.media;

import javax.media.Control;

public interface AngleControl extends Control {
}
