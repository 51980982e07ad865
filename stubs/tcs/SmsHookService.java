// Stand-in for the host's SMS-filter hook, a device capability: injecting and starting succeed unless a test says otherwise.
package tcs;

public class SmsHookService {
    public static final int INJECT_OK = 0;
    /** Injected, but active only after the device restarts. Any other result is a failure. */
    public static final int INJECT_NEEDS_REBOOT = 1;

    private static final SmsHookService instance = new SmsHookService();

    private int injectResult = INJECT_OK;
    private boolean running;

    public static SmsHookService getInstance() {
        return instance;
    }

    public int inject() {
        return injectResult;
    }

    /** Only a test sets another answer. */
    public void setInjectResult(int result) {
        injectResult = result;
    }

    public synchronized boolean start() {
        running = true;
        return true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
