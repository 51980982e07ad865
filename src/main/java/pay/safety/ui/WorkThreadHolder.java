package pay.safety.ui;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import tcs.CommonHandler;
import tcs.ThreadPoolService;

/**
 * Reference-counted shared HandlerThread for background work.
 * The thread is created on the first acquire; acquiring cancels a pending shutdown.
 * Once the last consumer releases it, the thread is quit after 10 seconds if it is still unused.
 */

public class WorkThreadHolder {
    protected static WorkThreadHolder instance = null;

    protected int refCount;
    protected HandlerThread workThread;
    protected Handler mHandler;
    protected Runnable idleRunnable;
    protected Object lock;

    protected WorkThreadHolder() {
	this.idleRunnable = new Runnable() {
	    @Override
	    public void run() {
		synchronized (lock) {
		    // Rechecked under the lock, so a consumer that acquired during the 10 second wait
		    // keeps the thread alive.
		    if (refCount == 0) {
			workThread.quit();
			workThread = null;
		    }
		}
	    }
	};
	this.lock = new Object();
	this.refCount = 0;
	this.workThread = null;
    }

    public static WorkThreadHolder getInstance() {
	synchronized (WorkThreadHolder.class) {
	    if (instance == null) {
		instance = new WorkThreadHolder();
	    }
	}
	return instance;
    }

    public HandlerThread acquireWorkThread() {
	synchronized (lock) {
	    // A new thread and handler are made only once the previous thread has quit and been
	    // cleared.
	    if ((refCount == 0) && (workThread == null)) {
		workThread = ((ThreadPoolService) PiPaySecure.getInstance().getPluginContext().getService(4)).createHandlerThread(
			"PaySecureWorkHandler", 10);
		workThread.start();
		mHandler = new CommonHandler(workThread.getLooper());
	    }
	    refCount++;
	    // Cancels a pending shutdown so the thread returned here is not quit under the caller.
	    mHandler.removeCallbacks(idleRunnable);
	    return workThread;
	}
    }

    public void releaseWorkThread() {
	synchronized (lock) {
	    // Extra releases at zero are ignored, so the count never goes negative.
	    if (refCount != 0) {
		refCount--;
		if (refCount == 0) {
		    mHandler.postDelayed(idleRunnable, 10000L);
		}
	    }
	}
    }
}
