package pay.safety.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that keeps its owner weakly; messages arriving after the owner is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {
    protected WeakReference<T> mOwner;

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        mOwner = new WeakReference<T>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = mOwner.get();
        if (owner != null) {
            onMessage(owner, msg);
        }
    }

    protected abstract void onMessage(T owner, Message msg);
}
