/*
 * Marker subtype of PiPControl that adds no members of its own.
 */
package org.bluray.media;

public interface AsynchronousPiPControl extends PiPControl {
}
