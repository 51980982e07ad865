// Stand-in for the host's screen size holder.
package uilib.frame;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
