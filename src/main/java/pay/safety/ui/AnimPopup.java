/*
 * Shows a full-screen overlay window that does not take focus and holds a TranslateAnimView,
 * shared as one lazily created instance. show() posts message 0 to a main-looper handler 200 ms
 * later, and that message adds the view and starts the animation. When the view reports the
 * animation done, dismiss() removes it and posts message 1 after 300 ms. Message 1 drops the
 * context, window manager, view and static instance. The volatile shown flag gates both paths: an
 * extra show while visible is ignored, and dismiss does nothing while hidden.
 */
package pay.safety.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.AnimDoneListener;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.TranslateAnimView;

import tcs.CommonHandler;

/**
 * Singleton popup window containing a translate animation.
 */
public class AnimPopup implements View.OnClickListener {
    /**
     * Cleared by release(), so the next getInstance call builds a new popup from the context it is
     * given; while an instance exists, later contexts are ignored.
     */
    protected static AnimPopup instance;
    protected Context mContext;
    protected WindowManager windowManager;
    TranslateAnimView animView;
    protected volatile boolean shown;

    protected CommonHandler handler = new CommonHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // shown is set only after addView and startAnim both succeed; if either
                    // throws, the error is printed and the flag stays false, so a later show()
                    // tries again.
                    if (!shown) {
                        try {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.gravity = Gravity.CENTER;
                            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 2003
                            params.format = PixelFormat.RGBA_8888;
                            // FLAG_NOT_FOCUSABLE leaves key input with the window underneath while
                            // the overlay covers the whole screen.
                            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                            windowManager.addView(animView, params);
                            // The completion listener calls dismiss(), so the popup takes itself
                            // down when the view reports the animation finished.
                            animView.startAnim(new AnimDoneListener() {
                                @Override
                                public void onAnimDone() {
                                    dismiss();
                                }
                            });
                            shown = true;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    release();
                    break;
                default:
                    break;
            }
        }
    };

    protected AnimPopup(Context context) {
        mContext = context;
        initViews();
    }

    public static synchronized AnimPopup getInstance(Context context) {
        if (instance == null) {
            instance = new AnimPopup(context);
        }
        return instance;
    }

    @Override
    public void onClick(View v) {
        // no-op
    }

    protected void initViews() {
        windowManager = (WindowManager) mContext.getSystemService("window");
        animView = new TranslateAnimView(mContext);
    }

    public void show() {
        handler.sendEmptyMessageDelayed(0, 200);
    }

    public void dismiss() {
        if (shown) {
            // Cancels a release still pending from an earlier dismiss, so only the latest removal
            // schedules one.
            handler.removeMessages(1);
            try {
                windowManager.removeView(animView);
                // If removeView throws, the exception is swallowed before these lines run, leaving
                // shown true and no release queued.
                handler.sendEmptyMessageDelayed(1, 300);
                shown = false;
            } catch (Exception ex) {
            }
        }
    }

    public void release() {
        mContext = null;
        windowManager = null;
        animView.clearReferences();
        animView = null;
        instance = null;
    }
}
