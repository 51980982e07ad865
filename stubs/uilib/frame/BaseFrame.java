// Stand-in for the host's page frame: builds a page from its template and body and takes the lifecycle that the host's page activity forwards.
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The page activity calls onCreate (which sets the activity's content), onPostCreate, onStart,
 * onRestart, onResume, onPause, onStop, onDestroy, onNewIntent, onActivityResult and
 * onSaveInstanceState as its own run, and onBackPressed on the back key (true: handled).
 */
public class BaseFrame {
    protected Context mContext;
    /** The template from createContentView. */
    protected Template mTitleBar;
    /** The page body: the layout given to the constructor, else getContentView(). */
    protected View rootView;
    private final int mLayoutId;
    private Handler mHandler;

    public BaseFrame(Context context) {
        this(context, 0);
    }

    public BaseFrame(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    /** Template hook: the page's bars; null gives a page without bars. */
    public Template createContentView() {
        return null;
    }

    /** Body hook of pages built without a layout. */
    protected View getContentView() {
        return null;
    }

    public View findViewById(int id) {
        return mTitleBar.getView().findViewById(id);
    }

    protected Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onFrameMessage(msg);
                }
            };
        }
        return mHandler;
    }

    void onFrameMessage(Message msg) {
    }

    public void onCreate(Bundle savedInstanceState) {
        mTitleBar = createContentView();
        if (mTitleBar == null) {
            mTitleBar = new PageTemplate(mContext);
        }
        rootView = mLayoutId != 0 ? LayoutInflater.from(mContext).inflate(mLayoutId, null) : getContentView();
        mTitleBar.setContentView(rootView);
        getActivity().setContentView(mTitleBar.getView());
    }

    public void onPostCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Returns true when the page handled the back key; false lets the activity finish. */
    public boolean onBackPressed() {
        return false;
    }
}
