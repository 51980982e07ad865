// Stand-in for the host's edit text.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class QEditText extends EditText {
    public QEditText(Context context) {
        super(context);
    }

    public QEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
