// Stand-in for the host's template base: the title bar (back, title, right button) and the header image.
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseTemplate extends Template {
    protected LinearLayout mBar;
    protected TextView mBack;
    protected TextView mTitle;
    protected ImageView mRightButton;
    protected ImageView mHeaderImage;
    private View.OnClickListener mBackListener;

    public BaseTemplate(Context context) {
        super(context);
    }

    /** Adds the title bar; back runs the back listener, or the activity's back key. */
    protected void buildTitleBar(CharSequence title) {
        mBar = new LinearLayout(mContext);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0xFF2E7D32);
        int pad = dp(8);
        mBar.setPadding(pad, pad, pad, pad);
        mBack = new TextView(mContext);
        mBack.setText("<");
        mBack.setTextColor(Color.WHITE);
        mBack.setTextSize(20);
        mBack.setPadding(pad, 0, pad * 2, 0);
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.onClick(v);
                } else if (mContext instanceof Activity) {
                    ((Activity) mContext).onBackPressed();
                }
            }
        });
        mBar.addView(mBack);
        mTitle = new TextView(mContext);
        mTitle.setText(title);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mBar.addView(mTitle, new LinearLayout.LayoutParams(0, -2, 1f));
        mRightButton = new ImageView(mContext);
        mRightButton.setVisibility(View.GONE);
        mBar.addView(mRightButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        addHeader(mBar);
        mHeaderImage = new ImageView(mContext);
        mHeaderImage.setVisibility(View.GONE);
        addHeader(mHeaderImage);
    }

    protected int dp(int v) {
        return (int) (v * mContext.getResources().getDisplayMetrics().density);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        mBackListener = listener;
    }

    public void setShowTitle(boolean show) {
        mTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightButtonIcon(int resId) {
        mRightButton.setImageResource(resId);
    }

    public void setRightButtonVisible(boolean visible) {
        mRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setHeaderImage(int resId) {
        mHeaderImage.setImageResource(resId);
    }

    public void setHeaderImageShown(boolean shown) {
        mHeaderImage.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
