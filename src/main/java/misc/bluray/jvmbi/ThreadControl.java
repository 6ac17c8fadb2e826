package misc.bluray.jvmbi;

/** Control of threads the platform allows only to the stack. */
public final class ThreadControl {
	private ThreadControl() {
	}

	/** Stops a thread that did not end when interrupted. */
	public static void stop(Thread thread) {
		thread.stop();
	}
}
