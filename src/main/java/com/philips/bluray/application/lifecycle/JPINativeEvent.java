package com.philips.bluray.application.lifecycle;

import java.util.EventObject;

/**
 * A lifecycle command from the firmware (JPI): the command code, the title number, the restart
 * flag and the BDJO id.
 */
public class JPINativeEvent extends EventObject {
	private final int command;
	private final int titleNumber;
	private final boolean restart;
	private final int bdjo;

	public JPINativeEvent(Object source, int command, int titleNumber, boolean restart, int bdjo) {
		super(source);
		this.command = command;
		this.titleNumber = titleNumber;
		this.restart = restart;
		this.bdjo = bdjo;
	}

	public int getCommand() {
		return command;
	}

	public int getTitleNumber() {
		return titleNumber;
	}

	public boolean isRestart() {
		return restart;
	}

	public int getBdjo() {
		return bdjo;
	}
}
