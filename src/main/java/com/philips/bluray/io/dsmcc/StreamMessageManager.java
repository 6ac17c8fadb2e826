package com.philips.bluray.io.dsmcc;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Parses the stream files the jars' manifests name, and keeps each parsed file until flush.
 */
public final class StreamMessageManager {
	/** Absolute path to StreamMessage. */
	private static final Map messages = new Hashtable();

	private StreamMessageManager() {
	}

	/**
	 * @param absolutePath a file under a jar's mount point
	 * @param event true for a stream-event file (DSMCC-TriggerSignalling), false for a stream
	 * (DSMCC-StreamDescription)
	 * @return the parsed file, or null if the jar's manifest does not list it as such
	 * @throws IOException if the file cannot be read or parsed
	 */
	public static StreamMessage getStreamMessage(String absolutePath, boolean event) throws IOException {
		// The path is <mount point prefix><disc id>/<5-digit jar id>/<name in the jar>.
		String prefix = JarInfo.MOUNT_POINT_PREFIX + AppInfo.getInstance().getLastDisc() + File.separator;
		int start = prefix.length() + JarInfo.MOUNT_POINT_JAR_FILE_ID_LENGTH + 1;
		if (!absolutePath.startsWith(prefix) || absolutePath.length() <= start) {
			return null;
		}
		JarInfo ji;
		try {
			ji = JarInfoManager.getJarInfo(Integer.parseInt(absolutePath.substring(prefix.length(), start - 1)));
		} catch (NumberFormatException e) {
			return null;
		}
		String name = absolutePath.substring(start);
		if (ji == null || !ji.loadManifest()
				|| !(event ? ji.getManifest().isStreamEvent(name) : ji.getManifest().isStream(name))) {
			return null;
		}
		synchronized (messages) {
			StreamMessage message = (StreamMessage)messages.get(absolutePath);
			// A file listed under both attributes is parsed once for each kind.
			if (message == null || message instanceof StreamEventMessage != event) {
				message = event ? new StreamEventMessage() : new StreamMessage() {};
				try (FileInputStream in = new FileInputStream(absolutePath)) {
					message.parseStream(new UnsignedByteEnabledInputStream(in));
				}
				messages.put(absolutePath, message);
			}
			return message;
		}
	}

	/**
	 * Forgets every parsed file (the disc's jars are gone).
	 */
	public static void flush() {
		messages.clear();
	}
}
