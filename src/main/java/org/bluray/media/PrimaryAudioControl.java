/*
 * Narrows AudioControl to a distinct subtype that declares nothing more.
 */
package org.bluray.media;

public interface PrimaryAudioControl extends AudioControl {
}
