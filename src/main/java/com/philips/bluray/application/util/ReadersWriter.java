package com.philips.bluray.application.util;

/** A lock that many readers or one writer hold at a time; a waiting writer goes first. */
public class ReadersWriter {
	private int readers;
	private boolean writing;
	private int waitingWriters;

	public synchronized void readLock() {
		while (writing || waitingWriters > 0) {
			waitUninterrupted();
		}
		readers++;
	}

	public synchronized void readUnlock() {
		readers--;
		notifyAll();
	}

	public synchronized void writeLock() {
		waitingWriters++;
		while (writing || readers > 0) {
			waitUninterrupted();
		}
		waitingWriters--;
		writing = true;
	}

	public synchronized void writeUnlock() {
		writing = false;
		notifyAll();
	}

	private void waitUninterrupted() {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
