/*
 * Immutable record of a reached playback mark: the playlist id and the mark number. It does not
 * override toString, so EventObject's format applies.
 */
package com.philips.bluray.media.controls;

import java.util.EventObject;

/**
 * The firmware's playback reached a mark of a playlist.
 */
public class PlaybackMarkNativeEvent extends EventObject {
	private final int playListId;
	private final int mark;

	public PlaybackMarkNativeEvent(Object source, int playListId, int mark) {
		super(source);
		this.playListId = playListId;
		this.mark = mark;
	}

	public int getPlayListID() {
		return playListId;
	}

	public int getMark() {
		return mark;
	}
}
