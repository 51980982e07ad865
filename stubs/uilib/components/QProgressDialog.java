// Stand-in for the host's progress dialog: a spinner, a title and a progress text.
package uilib.components;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QProgressDialog extends BaseDialog {
    private final TextView mMessage;
    private final TextView mProgress;

    public QProgressDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        mMessage = new TextView(context);
        texts.addView(mMessage);
        mProgress = new TextView(context);
        texts.addView(mProgress);
        root.addView(texts);
        setContentView(root);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void updateProgress(CharSequence title, CharSequence progress) {
        mMessage.setText(title);
        mProgress.setText(progress);
    }
}
