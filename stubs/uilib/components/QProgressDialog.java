// Stand-in for the host's progress dialog: a spinner, a title and a progress text.
package uilib.components;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class QProgressDialog extends LoadingDialog {
    private final TextView mProgress;

    public QProgressDialog(Context context) {
        super(context);
        mProgress = new TextView(context);
        mProgress.setPadding(mMessage.getPaddingLeft(), 0, 0, 0);
        ((ViewGroup) mMessage.getParent()).addView(mProgress);
    }

    public void updateProgress(CharSequence title, CharSequence progress) {
        setMessage(title);
        mProgress.setText(progress);
    }
}
