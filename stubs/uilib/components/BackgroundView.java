// Stand-in for the host's empty-state view: a picture and up to two lines of text.
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BackgroundView extends LinearLayout {
    private final ImageView mImage;
    private final TextView mIntroduce1;
    private final TextView mIntroduce2;

    public BackgroundView(Context context) {
        this(context, null, null);
    }

    public BackgroundView(Context context, CharSequence introduce1, CharSequence introduce2) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        addView(mImage);
        mIntroduce1 = new TextView(context);
        mIntroduce1.setTextColor(Color.DKGRAY);
        addView(mIntroduce1);
        mIntroduce2 = new TextView(context);
        mIntroduce2.setTextColor(Color.GRAY);
        addView(mIntroduce2);
        setIntroduce1(introduce1);
        mIntroduce2.setText(introduce2);
    }

    public void setIntroduce1(CharSequence text) {
        mIntroduce1.setText(text);
    }

    /** The host has several looks; this stand-in has one. */
    public void setViewUseType(int type) {
    }

    public void setBackgroundDrawable(int resId) {
        mImage.setImageResource(resId);
        mImage.setVisibility(VISIBLE);
    }
}
