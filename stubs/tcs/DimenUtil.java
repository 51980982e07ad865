// Stand-in for the host's dimension helper.
package tcs;

import android.content.Context;

public class DimenUtil {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
