// Stand-in for the host's loading spinner.
package uilib.components;

import android.content.Context;
import android.widget.ProgressBar;

public class QLoadingView extends ProgressBar {
    public QLoadingView(Context context, int type) {
        super(context);
        setIndeterminate(true);
        setVisibility(GONE);
    }

    public void startRotationAnimation() {
        setVisibility(VISIBLE);
    }
}
