// Stand-in for the host's loading dialog: a spinner and a message.
package uilib.components;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends BaseDialog {
    protected final TextView mMessage;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(pad, 0, 0, 0);
        root.addView(mMessage);
        setContentView(root);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }
}
