/*
 * Subtypes the JMF GainControl without adding methods, keeping its level and mute operations.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface PrimaryGainControl extends GainControl {
}
