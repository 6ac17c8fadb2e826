/*
 * Declares a Control subtype that adds no methods to javax.media.Control.
 */
package org.bluray.media;

import javax.media.Control;

public interface UOMaskTableControl extends Control {
}
