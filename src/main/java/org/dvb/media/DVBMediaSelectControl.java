/*
 * Marker interface joining the media select control to this package.
 */
package org.dvb.media;

import javax.tv.media.MediaSelectControl;

public interface DVBMediaSelectControl extends MediaSelectControl {
}
