// Stand-in for the host's dialog base: a plain window without the system title; onDismiss runs when it closes.
package uilib.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Shows the view as the dialog's content; the flag lets a tap outside close it. */
    protected void createView(View view, ViewGroup.LayoutParams params, boolean cancelOnTouchOutside) {
        setContentView(view, params);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onDismiss();
    }

    protected void onDismiss() {
    }
}
