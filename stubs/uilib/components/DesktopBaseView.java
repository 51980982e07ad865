// Stand-in for the host's desktop view: the content of the host's desktop activity, which gets its keys.
package uilib.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DesktopBaseView extends LinearLayout implements View.OnKeyListener {
    protected Activity mActivity;
    protected Context mContext;

    public DesktopBaseView(Bundle savedInstanceState, Activity activity) {
        super(activity);
        mActivity = activity;
        mContext = activity;
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
