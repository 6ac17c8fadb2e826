/*
 * Declares a control type that adds no methods to the JMF Control interface.
 */
package org.bluray.media;

import javax.media.Control;

public interface PiPControl extends Control {
}
