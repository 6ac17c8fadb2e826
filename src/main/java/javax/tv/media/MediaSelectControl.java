/*
 * Control subinterface that adds no members of its own.
 */
package javax.tv.media;

import javax.media.Control;

public interface MediaSelectControl extends Control {
}
