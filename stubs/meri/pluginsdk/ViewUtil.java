// Stand-in for the host's view helper.
package meri.pluginsdk;

import android.view.View;

public class ViewUtil {
    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
