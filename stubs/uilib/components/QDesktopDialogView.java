// Stand-in for the host's dialog-looking desktop view: title, message and two buttons.
package uilib.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QDesktopDialogView extends DesktopBaseView {
    private final TextView mTitle;
    private final TextView mMessage;
    private final QButton mNegative;
    private final QButton mPositive;

    public QDesktopDialogView(Bundle savedInstanceState, Activity activity) {
        super(savedInstanceState, activity);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(activity);
        mTitle.setTextSize(18);
        mTitle.setTextColor(Color.BLACK);
        panel.addView(mTitle);
        mMessage = new TextView(activity);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setPadding(0, pad / 2, 0, pad / 2);
        panel.addView(mMessage);
        LinearLayout buttons = new LinearLayout(activity);
        mNegative = new QButton(activity);
        mNegative.setButtonByType(1);
        mNegative.setVisibility(GONE);
        buttons.addView(mNegative, new LayoutParams(0, -2, 1f));
        mPositive = new QButton(activity);
        mPositive.setVisibility(GONE);
        buttons.addView(mPositive, new LayoutParams(0, -2, 1f));
        panel.addView(buttons);
        addView(panel, new LayoutParams(-1, -2));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositive.setText(text);
        mPositive.setOnClickListener(listener);
        mPositive.setVisibility(VISIBLE);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegative.setText(text);
        mNegative.setOnClickListener(listener);
        mNegative.setVisibility(VISIBLE);
    }
}
