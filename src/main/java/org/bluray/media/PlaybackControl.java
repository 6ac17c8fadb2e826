/*
 * Declares a Control subtype with no further methods beyond javax.media.Control.
 */
package org.bluray.media;

import javax.media.Control;

public interface PlaybackControl extends Control {
}
