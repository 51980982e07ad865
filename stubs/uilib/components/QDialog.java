// Stand-in for the host's dialog: title, message or content view, negative and positive buttons.
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QDialog extends BaseDialog {
    protected final LinearLayout mRoot;
    protected final TextView mTitle;
    protected final TextView mMessage;
    protected final FrameLayout mContent;
    protected final LinearLayout mButtons;
    protected final QButton mNegative;
    protected final QButton mPositive;

    public QDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(Color.WHITE);
        mRoot.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setVisibility(View.GONE);
        mRoot.addView(mTitle);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setPadding(0, pad / 2, 0, pad / 2);
        mMessage.setVisibility(View.GONE);
        mRoot.addView(mMessage);
        mContent = new FrameLayout(context);
        mRoot.addView(mContent);
        mButtons = new LinearLayout(context);
        mNegative = new QButton(context);
        mNegative.setButtonByType(1);
        mNegative.setVisibility(View.GONE);
        mButtons.addView(mNegative, new LinearLayout.LayoutParams(0, -2, 1f));
        mPositive = new QButton(context);
        mPositive.setVisibility(View.GONE);
        mButtons.addView(mPositive, new LinearLayout.LayoutParams(0, -2, 1f));
        mRoot.addView(mButtons);
        super.setContentView(mRoot);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositive.setText(text);
        mPositive.setOnClickListener(listener);
        mPositive.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegative.setText(text);
        mNegative.setOnClickListener(listener);
        mNegative.setVisibility(View.VISIBLE);
    }

    public void setPositiveButtonGravity(int gravity) {
        mPositive.setGravity(gravity);
    }

    public void setNegativeButtonGravity(int gravity) {
        mNegative.setGravity(gravity);
    }
}
