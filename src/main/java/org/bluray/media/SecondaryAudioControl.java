/*
 * A distinct AudioControl subtype that adds no methods of its own.
 */
package org.bluray.media;

public interface SecondaryAudioControl extends AudioControl {
}
