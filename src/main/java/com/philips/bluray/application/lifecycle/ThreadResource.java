package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.config.SystemConfig;
import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import misc.bluray.jvmbi.ThreadControl;

/**
 * Ends application threads: live threads are interrupted first, and the ones that survive the
 * interrupt timeout are stopped.
 */
public class ThreadResource implements Runnable {

	private static final String ENTNAME = ThreadResource.class.getName();

	private static final int RETRIES = 10;

	private ThreadGroup group = null;

	private ThreadResource() {
	}

	private void destroy() {
		ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
		ThreadGroup managerGroup = currentGroup.getParent();
		// The destroyer runs in the parent group because a group cannot be destroyed while the
		// calling thread is still alive inside it. Setting group before start() makes it visible
		// to run().
		Thread destroyer = new Thread(managerGroup, this, "j-ThrGrpDestroy");
		group = currentGroup;
		destroyer.start();
	}

	public static void destroyGroup() {
		new ThreadResource().destroy();
	}

	public void run() {
		Exception lastException = null;
		boolean groupDestroyed = false;
		// Up to RETRIES attempts 500 ms apart, e.g. 10 × 500 = about 5 seconds before giving up.
		for (int i = 0; i < RETRIES && !groupDestroyed; i++) {
			try {
				// destroy() fails while the group still has threads,
				// hence the retries
				group.destroy();
				groupDestroyed = true;
			} catch (Exception e) {
				lastException = e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
			}
		}
		if (!groupDestroyed) {
			if (lastException != null) {
				Log.error(ENTNAME, lastException,
						"Couldn't destroy threadgroup : " + group.getName());
			} else {
				Log.error(ENTNAME, "Couldn't destroy threadgroup : "
						+ group.getName());
			}

			// log the threads that keep the threadgroup from being empty
			int enumerateSize = group.activeCount() * 2;
			Thread[] enumerateArray = new Thread[enumerateSize];
			int nrOfThreads = group.enumerate(enumerateArray, true);

			for (int i = 0; i < nrOfThreads; i++) {
				Thread remaining = enumerateArray[i];
				Log
						.error(ENTNAME, "Thread " + remaining.getName()
								+ " still running and not destroyed");
			}

		} else {
			Log.info(ENTNAME, "Succesfully destroyed threadgroup :"
					+ group.getName());
		}
		group = null;
	}

	static void stopXletThreads() {
	}

	/**
	 * Covers every thread outside the system group, not just the threads of one application.
	 */
	static void stopNonSystemThreads() {
		List allNonSystemThreads = getNonSystemThreads();
		Iterator it = allNonSystemThreads.iterator();
		List toBeInterruptedThreads = new ArrayList();

		while (it.hasNext()) {
			Thread thread = (Thread) it.next();
			if (shouldBeKilled(thread)) {
				toBeInterruptedThreads.add(thread);
			}
		}

		// Try interrupting the threads first; the ones still alive
		// afterwards are stopped
		interruptThreads(toBeInterruptedThreads, SystemConfig.INTERRUPT_TIMEOUT);
		// Enumerate again, so threads started while the others were being interrupted are also
		// checked.
		List check = getNonSystemThreads();
		if (check.size() != 0) {
			it = check.iterator();
			while (it.hasNext()) {
				Thread thread = (Thread) it.next();
				if (shouldBeKilled(thread)) {
					stopThread(thread);
				}
			}
		}
	}

	/**
	 * Threads named "AWT…" or "main", daemon threads and the calling thread are never interrupted
	 * or stopped.
	 */
	private static boolean shouldBeKilled(Thread thread) {
		if (thread.isAlive() && !thread.getName().startsWith("AWT")
				&& !"main".equals(thread.getName()) && !thread.isDaemon()
				&& !thread.equals(Thread.currentThread())) {
			return true;
		}
		return false;
	}

	/*************************************************************************
	 * Utility Methods
	 ************************************************************************/

	public static void stopThreads(ThreadGroup group, List forbidden) {

		// forbidden must be non-null. The caller and the threads in forbidden are never
		// interrupted or stopped.
		Thread currentThread = Thread.currentThread();
		List allOtherThreads = getThreads(group);
		List threadsToStop = new ArrayList();
		Iterator it = allOtherThreads.iterator();
		while (it.hasNext()) {
			Thread t = (Thread) it.next();
			if (!t.equals(currentThread) && !forbidden.contains(t)) {
				threadsToStop.add(t);
			}
		}

		// Interrupt first, so threads that handle the interrupt can end
		// in their own way. Threads still alive afterwards are stopped.
		interruptThreads(threadsToStop, SystemConfig.INTERRUPT_TIMEOUT);

		// This second enumeration can include threads that were not in the first list. Those are
		// stopped without ever being interrupted.
		threadsToStop = getThreads(group);
		if (threadsToStop.size() != 0) {
			it = threadsToStop.iterator();
			while (it.hasNext()) {
				Thread t = (Thread) it.next();
				if (!t.equals(currentThread) && !forbidden.contains(t)
						&& !t.getName().startsWith("Remote invocation thread for IxcRegistry")) {
					stopThread(t);
				}
			}
		}
	}

	/**
	 * Every round interrupts each thread that is still alive, then sleeps 500 ms. Rounds repeat
	 * until all have ended or the timeout has passed. At least one round always runs, even with a
	 * timeout of 0.
	 */
	private static void interruptThreads(List threads, long timeout) {
		long timeBase = System.currentTimeMillis();
		long end = timeBase + timeout;
		boolean stop;
		do {
			stop = false;
			for (Iterator it = threads.iterator(); it.hasNext();) {
				Thread thread = (Thread) it.next();
				if (thread.isAlive()) {
					stop = true;
					interruptThread(thread);
				}
			}
			if (stop) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
			}
		} while (stop && System.currentTimeMillis() < end);
	}

	private static void interruptThread(Thread thread) {
		Log.info(ENTNAME, "Interupting thread " + thread.getName());
		thread.interrupt();
	}

	private static void stopThread(Thread thread) {
		Log.warning(ENTNAME, "Stopping thread " + thread.getName());
		// This stops the thread without the thread his consent.
		// Callers should protect against inconsistent state of objects
		// affected by atomic operations
		// that this thread may be executing.
		ThreadControl.stop(thread);
		try {
			// Waits up to 5 s, then waits without limit, so the caller blocks until the thread
			// dies. Interrupting the caller silently ends the wait.
			thread.join(5000);
			if (thread.isAlive()) {
				Log.warning(ENTNAME, "Stopping thread " + thread.getName()
						+ " takes more than 5000 ms");
				thread.join();
			}
		} catch (InterruptedException e) {
		}
	}

	private static List getThreads(ThreadGroup group) {
		// This method may lose some threads whenever threads are created/stopped
		// during
		// method execution. See JavaDoc of threadGroup.enumerate().
		// However this is acceptable in our usage.
		int enumerateSize = 20 + group.activeCount() * 2;
		Thread[] enumerateArray = new Thread[enumerateSize];
		int nrOfThreads = group.enumerate(enumerateArray, true);

		List groupThreads = new ArrayList(nrOfThreads);
		for (int i = 0; i < nrOfThreads; i++) {
			Thread thread = enumerateArray[i];
			// Only live threads are returned, so the result can be empty.
			if (thread.isAlive())
				groupThreads.add(thread);
		}
		return groupThreads;
	}

	// Gets all the Threads that are not in the system group
	private static List getNonSystemThreads() {
		ThreadGroup current = Thread.currentThread().getThreadGroup();
		// Get the parentThreadGroup of the current Thread
		ThreadGroup higherGroup = current.getParent();
		// Get through all the parent groups until the top Group is obtained.
		while (higherGroup != null) {
			current = higherGroup;
			higherGroup = current.getParent();
		}

		int enumerateSize = 20 + current.activeCount() * 2;
		Thread[] enumerateArray = new Thread[enumerateSize];
		int nrOfThreads = current.enumerate(enumerateArray, true);

		List groupThreads = new ArrayList(nrOfThreads);
		for (int i = 0; i < nrOfThreads; i++) {
			Thread thread = enumerateArray[i];
			// getThreadGroup returns null for a thread that has ended since the enumeration, hence
			// the null check.
			ThreadGroup thisGroup = thread.getThreadGroup();
			// Threads in the System Group will have a null parent
			// so don't bother.
			if (thisGroup != null && thisGroup.getParent() != null) {
				groupThreads.add(thread);
			}
		}
		return groupThreads;
	}
}
