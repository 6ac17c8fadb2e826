/*
 * Holds the four values of one firmware lifecycle command unchanged, so the command can wait in a
 * queue and be handled later.
 */
package com.philips.bluray.application.lifecycle;

/** A queued lifecycle command, as received from the firmware. */
final class LifecycleCommand {
	private final int command;
	private final int titleNumber;
	private final boolean restart;
	private final int bdjo;

	LifecycleCommand(int command, int titleNumber, boolean restart, int bdjo) {
		this.command = command;
		this.titleNumber = titleNumber;
		this.restart = restart;
		this.bdjo = bdjo;
	}

	int getCommand() {
		return command;
	}

	int getTitleNumber() {
		return titleNumber;
	}

	boolean isRestart() {
		return restart;
	}

	int getBdjo() {
		return bdjo;
	}
}
