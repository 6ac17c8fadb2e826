package com.philips.bluray.application.config;

import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

/** Start-up configuration of the Java stack. */
public final class SystemConfig {
	/** How long (ms) the threads of a destroyed application get to end after an interrupt. */
	public static final int INTERRUPT_TIMEOUT = 1000;

	private SystemConfig() {
	}

	/** Gives the properties the stack reads a default when the command line did not set them. */
	public static void initProperties() {
		if (System.getProperty("bluray.jar.root") == null) {
			System.setProperty("bluray.jar.root", new File(System.getProperty("java.io.tmpdir"), "bdjars").getPath());
		}
	}

	/** Sends what is written to System.err to the log, one line at a time. */
	public static void redirectSystemErr() {
		System.setErr(new PrintStream(new OutputStream() {
			private final StringBuffer line = new StringBuffer();

			public synchronized void write(int b) {
				if (b == '\n') {
					Log.error("System.err", line.toString());
					line.setLength(0);
				} else {
					line.append((char) (b & 0xFF));
				}
			}
		}, true));
	}
}
