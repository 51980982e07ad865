// Stand-in for the host's page template: bars above and below the page body, and an overlay slot over the body.
package uilib.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Template {
    protected Context mContext;
    protected LinearLayout mView;
    protected FrameLayout mBody;
    private FrameLayout mOverlay;
    private int mHeaderCount;

    public Template(Context context) {
        mContext = context;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mBody = new FrameLayout(context);
        mView.addView(mBody, new LinearLayout.LayoutParams(-1, 0, 1f));
    }

    public View getView() {
        return mView;
    }

    /** Puts the page body under the overlay slot. */
    public void setContentView(View view) {
        if (view != null) {
            mBody.addView(view, 0, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    protected void addHeader(View view) {
        mView.addView(view, mHeaderCount++, new LinearLayout.LayoutParams(-1, -2));
    }

    protected void addFooter(View view) {
        mView.addView(view, new LinearLayout.LayoutParams(-1, -2));
    }

    /** Covers the body with the view (a loading or empty-state view) until hideOverlay. */
    public void showOverlay(View view) {
        hideOverlay();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mOverlay = new FrameLayout(mContext);
        mOverlay.setBackgroundColor(Color.WHITE);
        mOverlay.setClickable(true);
        mOverlay.addView(view, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        mBody.addView(mOverlay, new FrameLayout.LayoutParams(-1, -1));
    }

    public void hideOverlay() {
        if (mOverlay != null) {
            mOverlay.removeAllViews();
            mBody.removeView(mOverlay);
            mOverlay = null;
        }
    }
}
