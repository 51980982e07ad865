package pay.safety.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the engine state on a background thread and posts the result to the main handler.
 */
public abstract class ScanTask implements Runnable {
    /** Tags what the tasks post to the main handler; removal compares tokens by identity. */
    public static final Object MAIN_TOKEN = 1000;

    protected Handler mMainHandler;
    protected ScanManager mScanManager;

    public ScanTask(Handler handler, ScanManager manager) {
        mMainHandler = handler;
        mScanManager = manager;
    }

    @Override
    public void run() {
        // Runs on this task's thread; the result is read later on the main handler's thread.
        mScanManager.refreshState();
        Message msg = Message.obtain(mMainHandler, new Runnable() {
            @Override
            public void run() {
                ScanTask2.ScanResult result = mScanManager.getScanResult();
                onScanResult(result);
            }
        });
        msg.obj = MAIN_TOKEN;
        msg.sendToTarget();
    }

    protected abstract void onScanResult(ScanTask2.ScanResult result);
}
