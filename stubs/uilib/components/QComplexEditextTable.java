// Stand-in for the host's form row: a label (android:text) and an edit field (android:hint).
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class QComplexEditextTable extends LinearLayout {
    private final QTextView mLabel;
    private final QEditText mEditText;

    public QComplexEditextTable(Context context) {
        this(context, null);
    }

    public QComplexEditextTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLabel = new QTextView(context);
        mEditText = new QEditText(context);
        if (attrs != null) {
            mLabel.setText(attrText(context, attrs, "text"));
            mEditText.setHint(attrText(context, attrs, "hint"));
        }
        addView(mLabel, new LayoutParams(-2, -2));
        addView(mEditText, new LayoutParams(0, -2, 1f));
    }

    private static CharSequence attrText(Context context, AttributeSet attrs, String name) {
        String ns = "http://schemas.android.com/apk/res/android";
        int res = attrs.getAttributeResourceValue(ns, name, 0);
        return res != 0 ? context.getText(res) : attrs.getAttributeValue(ns, name);
    }

    public QEditText getEditText() {
        return mEditText;
    }

    public String getEditTextValue() {
        return mEditText.getText().toString();
    }

    public void setEditTextValue(String value) {
        mEditText.setText(value);
    }
}
