// Stand-in for the host's operation bar button model.
package tcs;

import android.view.View;

public class OperationButton extends ButtonModel {
    public OperationButton(CharSequence text, int style, View.OnClickListener listener) {
        super(text, style);
        setOnClickListener(listener);
    }
}
