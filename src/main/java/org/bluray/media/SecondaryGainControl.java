/*
 * Another GainControl subtype with no added methods, separate from PrimaryGainControl.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface SecondaryGainControl extends GainControl {
}
