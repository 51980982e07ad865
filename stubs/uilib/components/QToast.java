// Stand-in for the host's short and long toasts.
package uilib.components;

import android.content.Context;
import android.widget.Toast;

public class QToast {
    public static void showShort(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
