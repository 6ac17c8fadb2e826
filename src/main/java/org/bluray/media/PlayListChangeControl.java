/*
 * A Control subtype that declares no methods of its own.
 */
package org.bluray.media;

import javax.media.Control;

public interface PlayListChangeControl extends Control {
}
