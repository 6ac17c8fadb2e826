/*
 * Stand-in for the disc player's firmware: its Java face, for tests and tools.
 * command(line) does what a line typed on the stand-in's standard input does;
 * printed() gives every line the stand-in has printed so far.
 */
package firmware;

public final class Firmware {

    static {
        // The same file BDJManager.initLibraries() loads; loading it twice is a no-op.
        System.load(System.getProperty("java.library.path") + "/" + System.getProperty("bluray.library.name"));
    }

    private Firmware() {
    }

    /** Runs one console command or posts one event line, as typed on standard input. */
    public static native void command(String line);

    /** All report lines printed so far, each ending with a newline. */
    public static native String printed();

    /** Waits until a printed line contains text; answers whether one did within timeoutMillis. */
    public static boolean await(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!printed().contains(text)) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
        return true;
    }
}
