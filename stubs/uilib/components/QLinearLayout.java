// Stand-in for the host's linear layout.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QLinearLayout extends LinearLayout {
    public QLinearLayout(Context context) {
        super(context);
    }

    public QLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
